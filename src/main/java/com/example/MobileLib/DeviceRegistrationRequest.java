package com.example.MobileLib;

/**
* Struttura dati contenente i dati dell'utente per la registrazione del dispositivo
*/
public class DeviceRegistrationRequest {

	/**
	* login dell'utente
	*/
	private String login;
	/**
	* password dell'utente
	*/
	private String password;
	/**
	* numero di telefono dell'utente
	*/
	private String phoneNo;

	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	/**
	 * The number is kept as text, so a leading plus or leading zeros stay as given.
	 */
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
}
