package com.example.MobileLib;

import java.util.ArrayList;

/**
* Struttura dati contenente le carte e/o i wallet disponibili
*/
public class ListResponse {

	/**
	* numero errore ritornato dal resolver
	*/
	private Integer returnCode;
	/**
	* stringa di errore ritornato dal resolver
	*/
	private String errorMessage;
	/**
	* numero di carte disponibili
	*/
	private Integer nCards=0;
	/**
	* numero di wallet disponibili
	*/
	private Integer nWallets=0;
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
	 * @return messaggio d'errore
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Setta il messaggio di errore
	 * @param errorMessage messaggio d'errore da settare
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Restituisce il numero di carte disponibili
	 * @return numero di carte disponibili
	 */
	public Integer getnCards() {
		// Starts at 0, unlike InitResponse, where the count starts as null.
		return nCards;
	}
	
	/**
	 * Setta il numero di carte disponibili
	 * @param nCards numero di carte da settare
	 */
	public void setnCards(Integer nCards) {
		// Not kept in step with cardArray.size(); the caller must keep the two matching.
		this.nCards = nCards;
	}
	
	/**
	 * Restituisce il numero di wallets disponibili
	 * @return numero di wallets disponibili
	 */
	public Integer getnWallets() {
		// Starts at 0; a setter call may still make it null.
		return nWallets;
	}
	
	/**
	 * Setta il numero di wallets disponibili
	 * @param nWallets numero di wallets da settare
	 */
	public void setnWallets(Integer nWallets) {
		this.nWallets = nWallets;
	}
	
	/**
	 * Restituisce la lista di carte disponibili all'operazione
	 * @return ArrayList di carte disponibili
	 */
	public ArrayList<PaymentMethod> getCardArray() {
		// Returns the live list, starting empty; changes made by the caller show up here.
		return cardArray;
	}
	
	/**
	 * Setta la lista di carte disponibili all'operazione
	 * @param cardArray ArrayList di carte disponibili
	 */
	public void setCardArray(ArrayList<PaymentMethod> cardArray) {
		// Null is accepted and replaces the empty default list.
		this.cardArray = cardArray;
	}
	
	/**
	 * Restituisce la lista di wallets disponibili all'operazione
	 * @return ArrayList di wallets disponibili
	 */
	public ArrayList<PaymentMethod> getWalletArray() {
		return walletArray;
	}
	
	/**
	 * Setta la lista di wallets disponibili all'operazione
	 * @param walletArray ArrayList di wallets disponibili
	 */
	public void setWalletArray(ArrayList<PaymentMethod> walletArray) {
		// Stores the caller's list by reference and does not copy it.
		this.walletArray = walletArray;
	}
	
	
	
}
