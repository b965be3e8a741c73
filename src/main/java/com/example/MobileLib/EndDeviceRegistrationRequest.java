package com.example.MobileLib;

/**
* Struttura dati contenente la password con cui l'utente ha criptato i
*dati inseriti tramite l'interfaccia fornita
*/
public class EndDeviceRegistrationRequest {

	/**
	* password utilizzata dal tablet dell'utente per criptare i dati della carta da inserire
	*/
	private String cipherPwd;

	/**
	 * Returns the stored password as set, or null if it was never set.
	 */
	public String getCipherPwd() {
		return cipherPwd;
	}

	public void setCipherPwd(String cipherPwd) {
		this.cipherPwd = cipherPwd;
	}
}
