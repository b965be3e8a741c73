package com.example.MobileLib;

/**
* Struttura dati contenente l'esito di una richiesta al backend
*/
public class Response {

	/**
	* numero errore ritornato dal resolver
	*/
	private Integer returnCode;
	/**
	* stringa di errore ritornato dal resolver
	*/
	private String errorMessage;
	/**
	* messaggio ritornato dal backend in caso di successo
	*/
	private String message;

	/**
	 * Null until set; a caller that unboxes it must check first.
	 */
	public Integer getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(Integer returnCode) {
		this.returnCode = returnCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	/**
	 * Every field here is null until set; the setters take any value.
	 */
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
