package com.example.MobileLib;

/**
* Struttura dati contenente l'esito della registrazione di una carta
*/
public class CardRegistrationResponse extends Response {

	/**
	* pagina html per la verifica 3-D Secure
	*/
	private String html3ds;

	/**
	 * The return code and messages come from Response; this adds only the 3-D Secure page.
	 */
	public String getHtml3ds() {
		return html3ds;
	}
	public void setHtml3ds(String html3ds) {
		this.html3ds = html3ds;
	}
}
