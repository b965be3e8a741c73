package com.example.MobileLib;

/**
* Struttura dati contenente le informazioni relative alla sessione di pagamento
*/
public class InitData {
	
	/**
	 * Channel status codes; the number names the state, it is not a bit mask.
	 */
	public final static int CHANNEL_DISABLED=0;
	public final static int CHANNEL_ENABLED=1;
	public final static int CHANNEL_REGISTERED=2;
	public final static int CHANNEL_UNREGISTERED=3;
	public final static int CHANNEL_INVALID=4;
	
	/**
	 * Session status codes; 0 is closed and 1 is open.
	 */
	public final static int SESSION_CLOSED=0;
	public final static int SESSION_OPEN=1;
	
	/**
	 * Log switch codes; 0 is off and 1 is on.
	 */
	public final static int LOG_DISABLE=0;
	public final static int LOG_ENABLE=1;
	
	/**
	 * Note the order: 0 here means the session stays open after a payment.
	 */
	public final static int AFTER_PAY_SESSION_OPEN=0;
	public final static int AFTER_PAY_SESSION_CLOSED=1;
	
	/**
	 * FTP access modes; they match the modeFTP values 0 to 3 in the field comment.
	 */
	public final static int MODE_FTP=0;
	public final static int MODE_EXPLICIT=1;
	public final static int MODE_IMPLICIT=2;
	public final static int MODE_SFTP=3;
		
	/**
	* combina due campi, uno relativo all'abilitazione del terminale (bit meno significativo,
	*0 disabilitato, 1 abilitato) e uno relativo alla registrazione del terminale (bit piu
	*significativo, 0 registrato, 1 non registrato)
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
	* abilitazione del log: 0 disabilitata, 1=abilitata
	*/
	private Integer logEnabled;
	/**
	* chiusura sessione al termine del pagamento : 0 non chiudo la sessione, 1 chiudo la sessione
	*/
	private Integer closeAfterPay;
	/**
	* numero di telefono abilitato alla ricezione di sms
	*/
	private String smsPhoneNumber; 
	/**
	* parametro relativo all'identificazione del merchant
	*/
	private String merchant;
	/**
	* indirizzo d'accesso dei servizi Key Point del backend
	*/
	private String serverAddress;
	/**
	* porta sicura d'accesso dei servizi Key Point del backend
	*/
	private Integer sslPort;
	/**
	* porta d'accesso non sicura dei servizi Key Point del backend
	*/
	private Integer stdPort;
	/**
	* massimo tempo di attesa per tentare la creazione di un socket
	*/
	private Integer timeoutConnection;
	/**
	* massimo tempo di attesa per ottenere i dati da un server
	*/
	private Integer timeoutRead;
	/**
	* massimo tempo di attesa per tentare la creazione di un socket ssl
	*/
	private Integer timeoutSSLConnection;
	/**
	* massimo tempo di attesa per ottenere i dati da un server tramite ssl
	*/
	private Integer timeoutSSLRead;


	/**
	* indirizzo ftp del server di log del backend
	*/
	private String addressFTP;
	/**
	* nome utente per l'accesso al server di log
	*/
	private String userFTP;
	/**
	* password per l'accesso al server di log
	*/
	private String passwordFTP;
	/**
	* directory del server di log nel quale sono archiviati i file di log
	*/
	private String dirFTP;
	/**
	* porta ftp del server di log
	*/
	private Integer portFTP;
	/**
	* modalita di accesso al server ftp: 0 Standard, 1 Explicit, 2 Implicit, 3 SFTP
	*/
	private Integer modeFTP;

	/**
	 * Package-private, so classes in this package can read or replace the array directly.
	 */
	PaymentMethod availablePaymentMethod[];
	
	/**
	 * Costruisce un nuovo istanza di InitData, entro l'oggetto vengono memorizzati i parametri ottenuti dalla funzione di Init
	 * @param channel_status
	 * @param session_status
	 * @param version
	 * @param logEnabled
	 * @param closeAfterPay
	 * @param smsPhoneNumber
	 * @param merchant
	 * @param serverAddress
	 * @param sslPort
	 * @param stdPort
	 * @param timeoutConnection
	 * @param timeoutRead
	 * @param timeoutSSLConnection
	 * @param timeoutSSLRead
	 * @param addressFTP
	 * @param userFTP
	 * @param passwordFTP
	 * @param dirFTP
	 * @param portFTP
	 * @param modeFTP
	 * 
	 */
	public InitData(Integer channel_status, Integer session_status,
			String version, Integer logEnabled, Integer closeAfterPay,
			String smsPhoneNumber, String merchant, String serverAddress,
			Integer sslPort, Integer stdPort, Integer timeoutConnection,
			Integer timeoutRead, Integer timeoutSSLConnection,
			Integer timeoutSSLRead, String addressFTP, String userFTP,
			String passwordFTP,String dirFTP, Integer portFTP, Integer modeFTP) {
	
		// Copies every argument as given, with no range or null checks; any Integer may be null.
		super();
		this.channel_status = channel_status;
		this.session_status = session_status;
		this.version = version;
		this.logEnabled = logEnabled;
		this.closeAfterPay = closeAfterPay;
		this.smsPhoneNumber = smsPhoneNumber;
		this.merchant = merchant;
		this.serverAddress = serverAddress;
		this.sslPort = sslPort;
		this.stdPort = stdPort;
		this.timeoutConnection = timeoutConnection;
		this.timeoutRead = timeoutRead;
		this.timeoutSSLConnection = timeoutSSLConnection;
		this.timeoutSSLRead = timeoutSSLRead;
		this.addressFTP = addressFTP;
		this.userFTP = userFTP;
		this.passwordFTP = passwordFTP;
		// Goes through the setter, which today only assigns, so this step ends the same as a plain
		// field write.
		this.setDirFTP(dirFTP);
		this.portFTP = portFTP;
		// availablePaymentMethod stays null with this constructor, so getPaymentAvailable returns
		// null.
		this.modeFTP = modeFTP;
	}

	/**
	 * Costruisce una nuova istanza di InitData, entro l'oggetto vengono memorizzati i parametri ottenuti dalla funzione di Init comprese le carte ed i wallet disponibili
	 * @param channel_status
	 * @param session_status
	 * @param version
	 * @param logEnabled
	 * @param closeAfterPay
	 * @param smsPhoneNumber
	 * @param merchant
	 * @param serverAddress
	 * @param sslPort
	 * @param stdPort
	 * @param timeoutConnection
	 * @param timeoutRead
	 * @param timeoutSSLConnection
	 * @param timeoutSSLRead
	 * @param addressFTP
	 * @param userFTP
	 * @param passwordFTP
	 * @param dirFTP
	 * @param portFTP
	 * @param modeFTP
	 * @param availablePaymentMethod
	 */
	public InitData(Integer channel_status, Integer session_status,
			String version, Integer logEnabled, Integer closeAfterPay,
			String smsPhoneNumber, String merchant, String serverAddress,
			Integer sslPort, Integer stdPort, Integer timeoutConnection,
			Integer timeoutRead, Integer timeoutSSLConnection,
			Integer timeoutSSLRead, String addressFTP, String userFTP,
			String passwordFTP,String dirFTP, Integer portFTP, Integer modeFTP, PaymentMethod availablePaymentMethod[]) {
	
		// Same as the other constructor, but it also keeps the payment method array.
		super();
		this.channel_status = channel_status;
		this.session_status = session_status;
		this.version = version;
		this.logEnabled = logEnabled;
		this.closeAfterPay = closeAfterPay;
		this.smsPhoneNumber = smsPhoneNumber;
		this.merchant = merchant;
		this.serverAddress = serverAddress;
		this.sslPort = sslPort;
		this.stdPort = stdPort;
		this.timeoutConnection = timeoutConnection;
		this.timeoutRead = timeoutRead;
		this.timeoutSSLConnection = timeoutSSLConnection;
		this.timeoutSSLRead = timeoutSSLRead;
		this.addressFTP = addressFTP;
		this.userFTP = userFTP;
		this.passwordFTP = passwordFTP;
		this.setDirFTP(dirFTP);
		this.portFTP = portFTP;
		this.modeFTP = modeFTP;
		// The caller's array is stored by reference, so later changes to it show up here.
		this.availablePaymentMethod = availablePaymentMethod;
	}
	
	
	
	
	

	/**
	 * Restituisce il canale disponibile
	 * @return ID canale disponibile
	 */
	public Integer getChannel_status() {
		// Raw code that can be compared with the CHANNEL_ constants; may be null.
		return channel_status;
	}

	/**
	 * Setta il canale
	 * @param channel_status ID canale disponibile
	 */
	public void setChannel_status(Integer channel_status) {
		// No check that the value is one of the CHANNEL_ constants.
		this.channel_status = channel_status;
	}

	/**
	 * Restituisce se messo in lettura di carta la sessione e' aperta o no
	 * @return 1: se sessione aperta su carta, 0 altrimenti
	 */
	public Integer getSession_status() {
		// Expected to hold SESSION_CLOSED or SESSION_OPEN, but any Integer or null is kept.
		return session_status;
	}

	/**
	 * Setta la sessione aperta su lettura di carta
	 * @param session_status 1: se sessione aperta su carta, 0 altrimenti
	 */
	public void setSession_status(Integer session_status) {
		// Accepts any Integer or null; nothing checks it against the SESSION_ constants.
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
	 * Restituisce se e' stato abilitato il log
	 * @return 1: se abilitato, 0 altrimenti
	 */
	public Integer getLogEnabled() {
		// Compare with LOG_ENABLE; auto-unboxing a null value throws NullPointerException.
		return logEnabled;
	}

	/**
	 * Setta l'abilitazione del log
	 * @param logEnabled 1: se abilitato, 0 altrimenti
	 */
	public void setLogEnabled(Integer logEnabled) {
		// Stored as given, with no check against LOG_DISABLE or LOG_ENABLE.
		this.logEnabled = logEnabled;
	}
	
	
	/**
	 * Restituisce se chiusa la sessione dopo il pagamento
	 * @return 1: se chiusa dopo pagamento, 0 altrimenti
	 */
	public Integer getCloseAfterPay() {
		// 1 matches AFTER_PAY_SESSION_CLOSED and 0 matches AFTER_PAY_SESSION_OPEN.
		return closeAfterPay;
	}

	/**
	 * Setta la chiusura della sessione dopo il pagamento
	 * @param closeAfterPay 1: se chiusa dopo pagamento, 0 altrimenti
	 */
	public void setCloseAfterPay(Integer closeAfterPay) {
		// Stored as given; callers should pass one of the AFTER_PAY_ constants.
		this.closeAfterPay = closeAfterPay;
	}

	/**
	 * Restituisce il numero di telefono per SMS
	 * @return Stringa del numero di telefono per SMS
	 */
	public String getSmsPhoneNumber() {
		return smsPhoneNumber;
	}

	/**
	 * Setta il numero di telefono per SMS
	 * @param smsPhoneNumber numero di telefono per SMS
	 */
	public void setSmsPhoneNumber(String smsPhoneNumber) {
		this.smsPhoneNumber = smsPhoneNumber;
	}

	/**
	 * Restituisce il merchant dell'azienda
	 * @return stringa del Merchant
	 */
	public String getMerchant() {
		return merchant;
	}

	/**
	 * Setta il merchant dell'azienda
	 * @param merchant stringa del Merchant
	 */
	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	/**
	 * Restituisce l'indirizzo del server
	 * @return stringa contenete l'indirizzo del server
	 */
	public String getServerAddress() {
		return serverAddress;
	}

	/**
	 * Setta l'indirizzo del server
	 * @param serverAddress stringa contenete l'indirizzo del server
	 */
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	/**
	 * Restituisce la porta ssl di connessione al server
	 * @return porta della connessione ssl con il server
	 */
	public Integer getSslPort() {
		// May be null; auto-unboxing it into an int port throws NullPointerException.
		return sslPort;
	}

	/**
	 * Setta la porta ssl di connessione al server
	 * @param sslPort porta della connessione ssl con il server
	 */
	public void setSslPort(Integer sslPort) {
		this.sslPort = sslPort;
	}

	/**
	 * Restituisce la porta standard di connessione al server
	 * @return porta della connessione standard con il server
	 */
	public Integer getStdPort() {
		// May be null, as with the SSL port.
		return stdPort;
	}

	/**
	 * Setta la porta standard di connessione al server
	 * @param stdPort porta della connessione standard con il server
	 */
	public void setStdPort(Integer stdPort) {
		this.stdPort = stdPort;
	}

	/**
	 * Restituisce il timeout della connessione al server
	 * @return tempo di timeout della connessione con il server
	 */
	public Integer getTimeoutConnection() {
		// The unit is not fixed here, so it depends on how the caller uses it.
		return timeoutConnection;
	}

	/**
	 * Setta il timeout della connessione al server
	 * @param timeoutConnection tempo di timeout della connessione con il server
	 */
	public void setTimeoutConnection(Integer timeoutConnection) {
		this.timeoutConnection = timeoutConnection;
	}

	/**
	 * Restituisce il timeout della richiesta al server
	 * @return tempo di timeout della richiesta di connessione al server
	 */
	public Integer getTimeoutRead() {
		return timeoutRead;
	}

	/**
	 * Setta il timeout della richiesta al server
	 * @param timeoutRead tempo di timeout della richiesta di connessione al server
	 */
	public void setTimeoutRead(Integer timeoutRead) {
		this.timeoutRead = timeoutRead;
	}

	/**
	 * Restituisce il timeout della connessione ssl al server
	 * @return tempo di timeout della connessione ssl con il server
	 */
	public Integer getTimeoutSSLConnection() {
		// Kept apart from the plain timeouts so SSL connections can use different limits.
		return timeoutSSLConnection;
	}

	/**
	 * Setta il timeout della connessione ssl al server
	 * @param timeoutSSLConnection tempo di timeout della connessione ssl con il server
	 */
	public void setTimeoutSSLConnection(Integer timeoutSSLConnection) {
		this.timeoutSSLConnection = timeoutSSLConnection;
	}

	/**
	 * Restituisce il timeout della richiesta ssl al server
	 * @return tempo di timeout della richiesta ssl al server
	 */
	public Integer getTimeoutSSLRead() {
		return timeoutSSLRead;
	}

	/**
	 * Setta il timeout della richiesta ssl al server
	 * @param timeoutSSLRead tempo di timeout della richiesta ssl al server
	 */
	public void setTimeoutSSLRead(Integer timeoutSSLRead) {
		this.timeoutSSLRead = timeoutSSLRead;
	}

	/**
	 * Restituisce l'indirizzo ftp del server per inviare le registrazioni del servizio
	 * @return indirizzo ftp del server per inviare le registrazioni del servizio
	 */
	public String getAddressFTP() {
		return addressFTP;
	}

	/**
	 * Setta l'indirizzo ftp del server per inviare le registrazioni del servizio
	 * @param addressFTP indirizzo ftp del server per inviare le registrazioni del servizio
	 */
	public void setAddressFTP(String addressFTP) {
		this.addressFTP = addressFTP;
	}

	/**
	 * Restituisce il nome utente ftp del server per inviare le registrazioni del servizio
	 * @return nome utente ftp del server per inviare le registrazioni del servizio
	 */
	public String getUserFTP() {
		return userFTP;
	}

	/**
	 * Setta il nome utente ftp del server per inviare le registrazioni del servizio
	 * @param userFTP nome utente ftp del server per inviare le registrazioni del servizio
	 */
	public void setUserFTP(String userFTP) {
		this.userFTP = userFTP;
	}

	/**
	 * Restituisce la password ftp del server per inviare le registrazioni del servizio
	 * @return password ftp del server per inviare le registrazioni del servizio
	 */
	public String getPasswordFTP() {
		// Returned as plain text; this object holds the credential in memory as is.
		return passwordFTP;
	}

	/**
	 * Setta la password ftp del server per inviare le registrazioni del servizio
	 * @param passwordFTP password ftp del server per inviare le registrazioni del servizio
	 */
	public void setPasswordFTP(String passwordFTP) {
		this.passwordFTP = passwordFTP;
	}

	/**
	 * Restituisce la porta ftp del server per inviare le registrazioni del servizio
	 * @return porta ftp del server per inviare le registrazioni del servizio
	 */
	public Integer getPortFTP() {
		return portFTP;
	}

	/**
	 * Setta la porta ftp del server per inviare le registrazioni del servizio
	 * @param portFTP porta ftp del server per inviare le registrazioni del servizio
	 */
	public void setPortFTP(Integer portFTP) {
		this.portFTP = portFTP;
	}

	/**
	 * Restituisce la modalita del protocollo ftp
	 * @return modalita del protocollo ftp
	 */
	public Integer getModeFTP() {
		// Expected to hold MODE_FTP, MODE_EXPLICIT, MODE_IMPLICIT or MODE_SFTP.
		return modeFTP;
	}

	/**
	 * Setta la modalita del protocollo ftp
	 * @param modeFTP modalita del protocollo ftp
	 */
	public void setModeFTP(Integer modeFTP) {
		// Any Integer or null is accepted; there is no check against the MODE_ constants.
		this.modeFTP = modeFTP;
	}

	/**
	 * @return the dirFTP
	 */
	public String getDirFTP() {
		return dirFTP;
	}

	/**
	 * @param dirFTP the dirFTP to set
	 */
	public void setDirFTP(String dirFTP) {
		// Both constructors also call this setter.
		this.dirFTP = dirFTP;
	}
	
	/**
	 * Returns the stored array itself, not a copy; it is null when the shorter constructor was
	 * used.
	 */
	public PaymentMethod[] getPaymentAvailable(){
		return availablePaymentMethod;
	}
	
	
}
