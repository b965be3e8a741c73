package com.example.MobileLib;

/**
* Struttura dati contenente l'identificativo di un metodo di pagamento
*/
public class PaymentMethodRequest {

	/**
	* identificativo univoco del metodo di pagamento
	*/
	private Integer paymentId;

	/**
	 * The id is boxed, so it is null until set.
	 */
	public Integer getPaymentId() {
		return paymentId;
	}
	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
	}
}
