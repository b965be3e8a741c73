package com.example.MobileLib;

import java.util.ArrayList;

/**
* Struttura dati contenente le informazioni relative alla sessione di pagamento
*/
public class InitResponse {
	

	/**
	* numero errore ritornato dal resolver
	*/
	private Integer returnCode;
	/**
	* stringa di errore ritornato dal resolver
	*/
	private String errorMessage;
	/**
	* combina due campi, uno relativo all'abilitazione del terminale (bit meno significativo, 0 disabilitato, 1 abilitato) e uno relativo alla
	* registrazione del terminale (bit piu significativo, 0 registrato, 1 non registrato)
	*/
	private Integer channel_status;
	/**
	* indica se la sessione è aperta: contiene 0 se la sessione è chiusa e 1 se aperta
	*/
	private Integer session_status;
	/**
	* indica la versione del Key Point utilizzato
	*/
	private String version;
	/**
	* numero di carte disponibili
	*/
	private Integer nCards;
	/**
	* numero di wallet disponibili
	*/
	private Integer nWallets;
	/**
	* array di carte disponibili
	*/
	private ArrayList<PaymentMethod> cardArray = new  ArrayList<PaymentMethod>();
	/**
	* array di wallet disponibili
	*/
	private ArrayList<PaymentMethod> walletArray = new  ArrayList<PaymentMethod>();
	
	
	
	/**
	 * Restituisce il codice di ritorno
	 * @return codice di ritorno
	 */
	public Integer getReturnCode() {
		// Null until it is set; nothing gives a default success code.
		return returnCode;
	}
	/**
	 * Setta il codice di ritorno
	 * @param returnCode codice di ritorno
	 */
	public void setReturnCode(Integer returnCode) {
		this.returnCode = returnCode;
	}
	/**
	 * Restituisce il messaggio di errore
	 * @return messaggio di errore
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Setta il messaggio di errore
	 * @param errorMessage messaggi di errore restituito
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Restituisce il canale disponibile
	 * @return ID canale disponibile
	 */
	public Integer getChannel_status() {
		return channel_status;
	}
	
	/**
	 * Setta il canale
	 * @param channel_status ID canale disponibile
	 */
	public void setChannel_status(Integer channel_status) {
		this.channel_status = channel_status;
	}
	
	/**
	 * Restituisce se messo in lettura di carta la sessione e' aperta o no
	 * @return 1: se sessione aperta su carta, 0 altrimenti
	 */
	public Integer getSession_status() {
		return session_status;
	}
	
	/**
	 * Setta la sessione aperta su lettura di carta
	 * @param session_status 1: se sessione aperta su carta, 0 altrimenti
	 */
	public void setSession_status(Integer session_status) {
		this.session_status = session_status;
	}
	
	/**
	 * Restituisce la versione del resolver in uso
	 * @return versione del resolver in uso
	 */
	public String getVersion() {
		return version;
	}
	
	/**
	 * Setta la versione del resolver in uso
	 * @param version versione del resolver in uso
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Restituisce il numero di carte disponibili
	 * @return numero di carte disponibili
	 */
	public Integer getnCards() {
		// Held apart from cardArray, and nothing keeps it equal to cardArray.size().
		return nCards;
	}
	
	/**
	 * Setta il numero di carte disponibili
	 * @param nCards numero di carte disponibili
	 */
	public void setnCards(Integer nCards) {
		this.nCards = nCards;
	}
	
	/**
	 * Restituisce il numero di wallets disponibili
	 * @return numero di wallets disponibili
	 */
	public Integer getnWallets() {
		// Held apart from walletArray; it may differ from that list's size.
		return nWallets;
	}
	
	/**
	 * Setta il numero di wallets disponibili
	 * @param nWallets numero di wallets disponibili
	 */
	public void setnWallets(Integer nWallets) {
		this.nWallets = nWallets;
	}
	
	/**
	 * Restituisce la lista di carte disponibili all'operazione
	 * @return ArrayList di carte disponibili
	 */
	public ArrayList<PaymentMethod> getCardArray() {
		// Returns the live list, so changes made by the caller change this response; it starts
		// empty, not null.
		return cardArray;
	}
	
	/**
	 * Setta la lista di carte disponibili all'operazione
	 * @param cardArray ArrayList di carte disponibili
	 */
	public void setCardArray(ArrayList<PaymentMethod> cardArray) {
		// Can replace the list with null, and then getCardArray returns null.
		this.cardArray = cardArray;
	}
	
	/**
	 * Restituisce la lista di wallets disponibili all'operazione
	 * @return ArrayList di wallets disponibili
	 */
	public ArrayList<PaymentMethod> getWalletArray() {
		// Returns the live list; it starts empty rather than null.
		return walletArray;
	}
	
	/**
	 * Setta la lista di wallets disponibili all'operazione
	 * @param walletArray ArrayList di wallets disponibili
	 */
	public void setWalletArray(ArrayList<PaymentMethod> walletArray) {
		// Stores the reference; null is allowed and will then be returned.
		this.walletArray = walletArray;
	}
		
	
	
}
