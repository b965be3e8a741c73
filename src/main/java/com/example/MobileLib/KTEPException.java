package com.example.MobileLib;

/**
 * Classe istanziata per la gestione degli errori, ritorna il codice di
 * errore e riporta un messaggio
 */
public class KTEPException extends Exception {
	/**
	 * Error code kept alongside the message; it is an int, so it is never null.
	 */
	private int retCode;
	private static final long serialVersionUID = 1L;

	/**
	* Costruttore di KTEP Exception
	* @param retCode codice d'errore
	*/
	public KTEPException(int retCode) {
		// No message is given, so getMessage returns null.
		this.retCode = retCode;
	}

	/**
	* Costruttore di KTEP Exception
	* @param msg messaggio di errore
	* @param retCode codice d'errore
	*/
	public KTEPException(String msg, int retCode) {
		super(msg);
		this.retCode = retCode;
	}

	/**
	* Restituisce il codice d'errore dell'eccezione
	* @return codice d'errore
	*/
	public int getCode() {
		// Returns the code passed to the constructor; it never changes after that.
		return this.retCode;
	}

}
