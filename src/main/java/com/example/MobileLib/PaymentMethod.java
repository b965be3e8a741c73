package com.example.MobileLib;

/**
 * Struttura dati contenete i dati del metodo di pagamento (es. KEY MONEY)
 */
public class PaymentMethod {

	/**
	 * Mutable static ints, not final; assigning one changes it for the whole process.
	 */
	public static int CARD=1;
	public static int WALLET=2;
	/**
	 * The subtype codes start at 201, apart from the CARD and WALLET type codes; the type and
	 * subtype fields are strings, not these ints.
	 */
	public static int KEY_MONEY=201;
	public static int PAY_PAL=202;
	public static int COOP_CARD_HOLDER=203;

	
	/**
	* Metodo di pagamento utilizzato dall'utente
	*/
	private String type;
	/**
	* Metodo di pagamento prodotto dall' IDP (Identity Provider )
	*/
	private String subtype;
	/**
	* Stringa identificativa del metodo di pagamento generato dall'IDP
	*/
	private String unique_id;
	/**
	* identificativo del wallet 
	*/
	private String wallet_id;
	/**
	* informazione libera relativa al wallet
	*/
	private String description;
	/**
	* Valido o non valido
	*/
	private String status;
	/**
	* ultime 4 cifre identificative della carta
	*/
	private String pan_last; 
	/**
	* data di scadenza
	*/
	private String exp_date;
	/**
	* account associato al metodo di pagamento
	*/
	private String account;
	
	
	
	/**
	 * Costruttore di PaymentMethod
	 * 
	 * @param description
	 * @param status
	 * @param pan_last
	 * @param exp_date
	 * @param type
	 * @param subtype
	 * @param unique_id
	 * @param wallet_id
	 * @param account
	 */
	public PaymentMethod(String description, String status, String pan_last,String exp_date, String type,String subtype,String unique_id,String wallet_id, String account) {
		// Fields are set in a different order from the parameters; take care with the positions
		// when calling.
		super();
		this.description=description;
		this.status=status;
		this.pan_last=pan_last;
		this.exp_date=exp_date;
		this.type=type;
		this.subtype=subtype;
		this.account=account;
		// Set through the setter, which today only assigns; all other fields are assigned
		// directly.
		this.setUnique_id(unique_id);
		this.wallet_id=wallet_id;
	}
	
	
	
	/**
	 * Only type and subtype are set; every other field stays null.
	 */
	public PaymentMethod(String type,String subtype) {
		super();
		this.type=type;
		this.subtype=subtype;
	}
	
	/**
	 * Costruttore di PaymentMethod vuoto
	 */
	public PaymentMethod() {
		// Every field stays null until its setter is called.
		super();
		
	}


	/**
	 * Restituisce il tipo di pagamento
	 * @return tipo di pagamento
	 */
	public String getType() {
		return type;
	}

	/**
	 * Setta il tipo di pagamento
	 * @param type tipo di pagamento
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Restituisce lo status del wallet (valido o non valido)
	 * @return stato del wallet
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Setta lo status del wallet
	 * @param status lo status del wallet
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Restituisce la descrizione del wallet
	 * @return descrizione del wallet
	 */
	public String getDescription() {
		return description;
	}


	
	/**
	 * Setta la descrizione del wallet
	 * @param description descrizione del wallet
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Restituisce gli ultimi 4 caratteri del pan del pagamento
	 * @return ultimi 4 caratteri del pan
	 */
	public String getPan_last() {
		// Stored as given; nothing checks that it has exactly 4 characters.
		return pan_last;
	}


	/**
	 * Setta gli ultimi 4 caratteri del pan
	 * @param pan_last ultimi 4 caratteri del pan
	 */
	public void setPan_last(String pan_last) {
		this.pan_last = pan_last;
	}

	/**
	 * Restituisce la data di scadenza del metodo di pagamento
	 * @return data di scadenza
	 */
	public String getExp_date() {
		// A free-form string; no date format is parsed or checked.
		return exp_date;
	}



	/**
	 * Setta la data di scadenza del metodo di pagamento
	 * @param exp_date data di scadenza
	 */
	public void setExp_date(String exp_date) {
		this.exp_date = exp_date;
	}


	

	/**
	 * Restituisce il subtype del pagamento
	 * @return subtype del pagamento
	 */
	public String getSubtype() {
		return subtype;
	}



	/**
	 * Setta il subtype del pagamento
	 * @param subtype subtype del pagamento
	 */
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}



	/**
	 * Restituisce l'account associato al metodo di pagamento
	 * @return account
	 */
	public String getAccount() {
		return account;
	}



	/**
	 * Setta l'account associato al metodo di pagamento
	 * @param account account
	 */
	public void setAccount(String account) {
		this.account = account;
	}



	/**
	 * Restituisce l'id del wallet
	 * @return id del wallet
	 */
	public String getWallet_id() {
		return wallet_id;
	}



	/**
	 * Setta l'id del wallet
	 * @param wallet_id id del wallet
	 */
	public void setWallet_id(String wallet_id) {
		this.wallet_id = wallet_id;
	}



	/**
	 * May be null when an object is built with a constructor that does not set it.
	 */
	public String getUnique_id() {
		return unique_id;
	}



	public void setUnique_id(String unique_id) {
		this.unique_id = unique_id;
	}
	
}
