package com.example.MobileLib;

/**
* Struttura dati contenente i dati del wallet da registrare
*/
public class WalletRegistrationRequest {

	/**
	* descrizione del wallet
	*/
	private String desc;
	/**
	* identificativo del wallet
	*/
	private String ID;
	/**
	* sottotipo del wallet (201, 202, 203)
	*/
	private String type;
	/**
	* conto associato, usato solo dal wallet carta socio (203)
	*/
	private String account;

	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getID() {
		return ID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	/**
	 * The subtype is kept as text, such as "203", not as a number.
	 */
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAccount() {
		return account;
	}
	/**
	 * Stored whatever the type; this setter does not check that the wallet is a 203.
	 */
	public void setAccount(String account) {
		this.account = account;
	}
}
