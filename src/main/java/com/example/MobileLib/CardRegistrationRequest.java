package com.example.MobileLib;

/**
* Struttura dati contenente i dati della carta da registrare
*/
public class CardRegistrationRequest {

	/**
	* descrizione della carta
	*/
	private String cardDesc;
	/**
	* numero della carta
	*/
	private String cardNo;
	/**
	* codice di sicurezza della carta
	*/
	private String cvv2;
	/**
	* data di scadenza della carta (MMYY)
	*/
	private String expDate;

	public String getCardDesc() {
		return cardDesc;
	}
	public void setCardDesc(String cardDesc) {
		this.cardDesc = cardDesc;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getCvv2() {
		return cvv2;
	}
	/**
	 * The code is kept as text, so leading zeros and its length stay as given.
	 */
	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}
	public String getExpDate() {
		return expDate;
	}
	/**
	 * The date is stored as given; nothing here checks the MMYY form.
	 */
	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}
}
