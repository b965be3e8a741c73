package com.example.MobileLib;

/**
* Struttura dati contenente l'importo e i codici di errore relativi alla comunicazione
*/
public class PaymentAmountResponse {


	/**
	* numero errore ritornato dal resolver
	*/
	private Integer returnCode;
	/**
	* stringa di errore ritornato dal resolver
	*/
	private String errorMessage;
	/**
	* importo associato al POS
	*/
	private Integer amount;
	
	
	/**
	 * Read together with returnCode; it may be null when no error occurred.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	/**
	 * Raw Integer amount with no unit or scale given here; it may be null.
	 */
	public Integer getAmount() {
		return amount;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	/**
	 * Null until set; nothing gives a default success code.
	 */
	public Integer getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(Integer returnCode) {
		this.returnCode = returnCode;
	}
}
