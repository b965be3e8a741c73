package com.example.MobileLib;

/**
* Struttura dati contenente il filtro dell'elenco dei metodi di pagamento
*/
public class ListRequest {

	/**
	* filtro: 1 solo carte, 2 solo wallet, altro tutti
	*/
	private Integer filter;

	/**
	 * The filter is boxed, so it is null until set.
	 */
	public Integer getFilter() {
		return filter;
	}
	public void setFilter(Integer filter) {
		this.filter = filter;
	}
}
