package com.example.MobileLib;

/**
* Struttura dati contenente i dati relativi ad un point of sale
*/
public class PaymentAmountRequest {


	/**
	* identificativo univoco di un pos
	*/
	private Integer payment_id;
	/**
	* parametro relativo all'identificazione del merchant
	*/
	private String merchant;
	/**
	* factory del PoS
	*/
	private String factory;
	/**
	* till del PoS
	*/
	private String till;
	
	
	/**
	 * May be null until set; there is no default id.
	 */
	public Integer getPayment_id() {
		return payment_id;
	}
	public void setPayment_id(Integer payment_id) {
		this.payment_id = payment_id;
	}
	public String getMerchant() {
		return merchant;
	}
	/**
	 * Same merchant meaning as in InitData.merchant.
	 */
	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}
	public String getFactory() {
		return factory;
	}
	/**
	 * Together with till it identifies the PoS; neither value is checked.
	 */
	public void setFactory(String factory) {
		this.factory = factory;
	}
	public String getTill() {
		return till;
	}
	public void setTill(String till) {
		this.till = till;
	}
}
