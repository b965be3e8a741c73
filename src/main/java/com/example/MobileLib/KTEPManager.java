/*
 * Wraps the native "jktep" payment library for an Android app. The constructor reads settings from
 * config.properties in the app data directory, copies a CA certificate asset into the cache
 * directory and takes the Wi-Fi MAC address as the device id. Each public method then turns its
 * Java strings into zero-terminated byte arrays, calls one native function and maps the integer
 * result and the error buffer into a response object. A static isOpenSession flag is shared by
 * every instance, and most calls must find it set. openSession sets it after a successful PIN
 * authentication; closeSession, deleteDeviceRegistration and any native KTEP_SESSION_ERROR clear
 * it, and kInit can only lower it.
 */
package com.example.MobileLib;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// this class is needed to send request to KTEP backend
public class KTEPManager {

	/**
	 * Loaded from dataDir/config.properties; every configuration field below is read from it once,
	 * in the constructor.
	 */
	private Properties settings;
	private int SSL_port;
	/**
	 * KPAY_PORT, passed as a separate int next to the bare host to the native calls that take
	 * both.
	 */
	private int port;
	/**
	 * Wi-Fi MAC address with the colons removed, so six pairs of hex digits become a 12-character
	 * string, or null when the platform gives none. Null makes startDeviceRegistration,
	 * endDeviceRegistration and openSession return KTEP_DEVICE.
	 */
	private String device_id;
	/**
	 * Bytes of the MERCHANT property, passed unchanged to ktep_start_device_registration.
	 */
	private byte[] merchant;
	/**
	 * Read from CONNECT_TIMEOUT_S, READ_TIMEOUT_S and SMS_TIMEOUT_S and handed to the native calls
	 * as they are.
	 */
	private int connect_timeout;
	private int read_timeout;
	private int sms_timeout;
	/**
	 * Cache-directory copy of the mobile-ca-crt.pem asset; kInit and startDeviceRegistration pass
	 * its path to the native side, not its content.
	 */
	private File file_cert;
	/**
	 * host is KPAY_SERVER_IP alone and goes to calls that also take port. host_and_ssl_port is
	 * that IP joined to SSL_PORT with a colon, and is used only by kInit and
	 * startDeviceRegistration.
	 */
	private String host;
	private String host_and_port;
	private String host_and_ssl_port;
	/**
	 * Destination number for the SMS that carries the registration hash.
	 */
	private String sms_phone_number;
	private Context context;
	//@ invariant isOpenSession == 0 || isOpenSession == 1;
	private static Integer isOpenSession = 0;

	/**
	 * Capacity of the array given to ktep_payment_list; getPaymentMethodList reads the first
	 * methods_number[0] entries of it.
	 */
	private final int KTEP_PAY_METHOD_MAXNUM = 8;
	/**
	 * The SMS hash buffer is this size plus one byte.
	 */
	private final int SHA512_DIGEST_LENGTH = 64;
	/**
	 * Error buffers are this size plus one byte; the unused zero bytes are stripped with trim()
	 * after each call.
	 */
	private final int ERR_MSG_LEN = 256;
	private final int KTEP_VERSION_MAX_LEN = 32;
	/**
	 * Native return codes. KTEP_OK is success, KTEP_SESSION_ERROR clears isOpenSession, and
	 * KTEP_3DS_NEEDED is a non-error outcome of card registration. KTEP_DELETE and KTEP_DEVICE are
	 * set by the Java code in this class.
	 */
	private final int KTEP_OK = 0; 
	private final int KTEP_DELETE = 2014; 
	private final int KTEP_SESSION_ERROR = 2012;
	private final int KTEP_DEVICE = 2021;
	/**
	 * Size of the 3-D Secure page buffer; unlike the other buffers it gets no extra terminator
	 * byte.
	 */
	private final int HTML_MSG_LEN = 99999;
	private final int KTEP_3DS_NEEDED = 1000; 
	/**
	 * Size of the amount text buffer, which is parsed whole into an Integer.
	 */
	private final int KTEP_MAX_AMOUNT_DIGIT = 12;
	private final int KPAY_MESSAGE_LEN = 128;
	/**
	 * Type codes compared with PaymentMethod.getType(): "001" entries count as cards and "002"
	 * entries as wallets.
	 */
	private final String CARD_TYPE = "001";
	private final String WALLET_TYPE = "002";
	private final String EMV_CARD_STYPE = "101";
	private final String KMONEY_WALLET_STYPE = "201";
	private final String PAYPAL_WALLET_STYPE = "202";
	private final String COOP_WALLET_STYPE = "203";

	/**
	 * Any I/O failure while reading the config or copying the certificate becomes a
	 * RuntimeException, so the constructor either completes or throws.
	 */
	public KTEPManager(Context context) {
		// Load settings
		this.settings = new Properties();
		this.context = context;
		try {
			Resources resources = this.context.getResources();
			AssetManager assetManager = resources.getAssets();

			// create the properties file if it doesn't exist
			String config_filename = this.context.getApplicationInfo().dataDir
					+ "/config.properties";
			File config = new File(config_filename);
			// On first run the defaults asset is copied into the data directory. Later runs read
			// only that copy, so changes to the asset no longer reach an install that already has
			// the file.
			if (!config.exists()) {
				Log.i("Config", "creating config.properties from default.properties");
				InputStream inputStream = assetManager
						.open("KTEP_default.properties");
				this.settings.load(inputStream);
				inputStream.close();
				FileOutputStream outputStream = new FileOutputStream(config_filename);
				this.settings.store(outputStream, "");
				outputStream.close();
			} else {
				InputStream inputStream = new FileInputStream(config_filename);
				this.settings.load(inputStream);
				inputStream.close();
			}
			
			// read the keystore file coming from assets folder
			this.file_cert = new File(this.context.getCacheDir() + "/m1.map");
			// Copied only when the cache file is absent; an existing m1.map is kept as it is.
			if (!file_cert.exists()) {
				try {
					InputStream is = this.context.getAssets().open(
							"mobile-ca-crt.pem");
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					FileOutputStream fos = new FileOutputStream(file_cert);
					fos.write(buffer);
					fos.close();
				} catch (Exception e) {
					// A failure while copying the certificate escapes the constructor, as does a
					// failure reading the config below.
					throw new RuntimeException(e);
				}
			}
		} catch (IOException e) {
			Log.i("Config", "Failed to open default property file");
			throw new RuntimeException(e);
		}

		// When getMacAddress returns null, device_id stays null, the replace is skipped, and the
		// device checks in the registration and session methods refuse the call.
		WifiManager wm = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		this.device_id = wi.getMacAddress();
		if (this.device_id != null) {
			this.device_id = this.device_id.replaceAll(":", "");
		}
		// configuration parameters
		this.SSL_port = Integer.parseInt(this.settings.getProperty("SSL_PORT"));
		this.port = Integer.parseInt(this.settings.getProperty("KPAY_PORT"));
		this.merchant = this.settings.getProperty("MERCHANT").getBytes();
		this.connect_timeout = Integer.parseInt(settings
				.getProperty("CONNECT_TIMEOUT_S"));
		this.read_timeout = Integer.parseInt(settings
				.getProperty("READ_TIMEOUT_S"));
		this.sms_timeout = Integer.parseInt(settings
				.getProperty("SMS_TIMEOUT_S"));
		// Both endpoint strings are built from the same KPAY_SERVER_IP.
		this.host_and_port = settings.getProperty("KPAY_SERVER_IP") + ":"
				+ settings.getProperty("KPAY_PORT");
		this.host_and_ssl_port = settings.getProperty("KPAY_SERVER_IP") + ":"
				+ settings.getProperty("SSL_PORT");
		this.host = settings.getProperty("KPAY_SERVER_IP");
		this.sms_phone_number = settings.getProperty("SMS_PHONE_NUMBER");
	}

	static {
		// Runs once, when the class is first initialized and before any native method can be
		// called; if the library cannot be loaded, an UnsatisfiedLinkError is thrown at that
		// point.
		System.loadLibrary("jktep");
	}
	
	/* native C functions */
	/**
	 ** Initialize the session.
	 **
	 ** On success initData holds the channel and session status, the version
	 ** and the available payment methods; otherwise err_msg describes the error.
	 **
	 ** @return OK in case of success, error code otherwise
	 */
	private native int ktep_init(byte[] server, byte[] fileCertPath, byte[] dpath,
			int read_timeout, int connect_timeout, InitData[] initData, byte[] err_msg);

	/**
	 ** Start the device registration.
	 **
	 ** On success sms_hash_str holds the hash to be sent by SMS; otherwise
	 ** err_msg describes the error.
	 **
	 ** @return OK in case of success, error code otherwise 
	 **/
	private native int ktep_start_device_registration(byte[] server, int read_timeout,
			int connect_timeout, byte[] fileCertPath, byte[] login, byte[] phoneNo,
			byte[] merchant, byte[] password, byte[] sms_hash_str,
			byte[] err_msg);
	
	/**
	 ** Complete the device registration, using the registration data under dpath.
	 **
	 ** @return OK in case of success, error code otherwise 
	 */
	private native int ktep_end_device_registration(byte[] pin, byte[] deviceId,
			byte[] dpath, int sms_timeout, byte[] err_msg);

	/**
	 ** Execute the authentication phase with the PIN inserted by the user.
	 **
	 ** @return OK in case of success, error code otherwise 
	 */
	private native int ktep_authentication(byte[] server, int port, int read_timeout,
			byte[] pin, byte[] deviceId, byte[] dpath, byte[] err_msg);

	/**
	 * Start the card registration.
	 *
	 * When 3-D Secure is needed html_buf holds the page and html_len its length.
	 *
	 * @return OK in case of success, error code otherwise
	 */
	private native int ktep_start_card_registration(byte[] server, int port, int read_timeout,
			byte[] cardNo, byte[] cardDesc, byte[] expDate, byte[] cvv2, byte[] err_msg,
			byte[] html_buf, int[] html_len);
	
	private native int ktep_handle_3ds(byte[] err_msg);

	private native int ktep_start_wallet_registration(byte[] server, int port, int read_timeout,
			byte[] walletType,byte[] walletID, byte[] walletDesc, byte[] walletAccount, byte[] err_msg);

	private native int ktep_end_registration(byte[] err_msg);

	private native int ktep_payment_list(byte[] server, int port, int read_timeout,
			PaymentMethod[] paymentMethod, int[] methods_number, byte[] err_msg);

	/**
	 * Besides the amount text, returns cvm and the PIN length bounds through one-element arrays.
	 */
	private native int ktep_payment_amount(byte[] server, int port, int read_timeout, int payment_id,
			byte[] ese, byte[] stab, byte[] cassa, byte[] amount, int[] cvm,
			int[] min_pin_len, int[] max_pin_len,	byte[] err_msg);

	private native int ktep_payment_abort(byte[] message, byte[] err_msg);

	private native int ktep_payment_confirm(byte[] message, byte[] err_msg);

	private native int ktep_payment_enable(byte[] server, int port, int read_timeout,
			int paymentId, byte[] message, byte[] err_msg);

	private native int ktep_payment_disable(byte[] server, int port, int read_timeout,
			int paymentId, byte[] message, byte[] err_msg);

	private native int ktep_payment_remove(byte[] server, int port, int read_timeout,
			int paymentId, byte[] message, byte[] err_msg);

	/* java code functions */
	
	
	private void sendSMSMessage(String sms_hash_str) {
		// Any exception from SmsManager is printed and swallowed, so startDeviceRegistration still
		// reports the native code when the SMS cannot be sent. No sent or delivery intents are
		// passed, so the outcome is not tracked.
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(this.sms_phone_number, null,
					sms_hash_str, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls ktep_init with the SSL endpoint, the certificate path and the registration data path.
	 * It then reports channel and session state and sorts the available payment methods into cards
	 * and wallets. It does not check isOpenSession first.
	 */
	public InitResponse kInit() {
		
		InitResponse response = new InitResponse();
		// One-element array that the native call fills with a single InitData object.
		InitData[] initData = new InitData[1];
		// Base path for the registration files; its .tid file decides below whether the channel
		// counts as open.
		String data_path = context.getApplicationInfo().dataDir + "/regdata";
		File fReg = new File(data_path + ".tid");
		// Each byte array is one byte longer than the text copied into it, so it always ends in a
		// zero byte.
		byte[] dpath = new byte[data_path.length() + 1];
		byte[] err_msg = new byte[ERR_MSG_LEN + 1];
		byte[] fileCertPath = new byte[file_cert.getPath().length() + 1];
		byte[] server = new byte[host_and_ssl_port.length() + 1];
		System.arraycopy(host_and_ssl_port.getBytes(), 0, server, 0, host_and_ssl_port.length());
		System.arraycopy(file_cert.getPath().getBytes(), 0, fileCertPath, 0, file_cert.getPath().length());
		System.arraycopy(data_path.getBytes(), 0, dpath, 0, data_path.length());
		

		int ret = ktep_init(server, fileCertPath, dpath, read_timeout, connect_timeout,
				initData, err_msg);
		response.setReturnCode(ret);

		if ( ret == KTEP_OK) { 
			
			int channel_status = initData[0].getChannel_status();
			int session_status = initData[0].getSession_status();



			// Without the .tid file the channel is reported as closed, whatever ktep_init
			// returned.
			if (!fReg.exists()) {
				// il file di registrazione non esiste
				channel_status = 0;
			} 
			// The ANDs can only keep or lower the shared flag. With isOpenSession 1, channel 1 and
			// session 0 it becomes 0, and from 0 it stays 0, so kInit never opens a session. Only
			// the lowest bit of each status matters.
			isOpenSession &= channel_status;
			isOpenSession &= session_status;

			response.setChannel_status(channel_status);
			// The reported session status is the shared flag after the ANDs, not the raw native
			// value.
			response.setSession_status(isOpenSession);
			response.setVersion(new String(initData[0].getVersion()));

			response.setnCards(0);
			response.setnWallets(0);

			// Entries whose type is neither "001" nor "002" are skipped and counted nowhere.
			for (int i=0; i<initData[0].getPaymentAvailable().length; ++i) {
				if (initData[0].getPaymentAvailable()[i].getType().compareTo(CARD_TYPE) == 0){
					response.setnCards(response.getnCards()+1);
					response.getCardArray().add(initData[0].getPaymentAvailable()[i]);
				}
				else if(initData[0].getPaymentAvailable()[i].getType().compareTo(WALLET_TYPE) == 0) {
					response.setnWallets(response.getnWallets()+1);
					response.getWalletArray().add(initData[0].getPaymentAvailable()[i]);
				}
			}
			return response;
		}
		else {
			// trim() removes every trailing character up to U+0020, which includes the zero bytes
			// left after the message.
			response.setErrorMessage(new String(err_msg).trim());
			return response;
		}
	}
	
	/**
	 * Sends login, password, phone number and merchant to the SSL endpoint. On success the native
	 * side returns a hash, which is sent by SMS to the configured number.
	 */
	public Response startDeviceRegistration(DeviceRegistrationRequest request) {
		
		Response response = new Response();
		
		byte[] sms_hash_str = new byte[SHA512_DIGEST_LENGTH + 1];
		byte[] err_msg = new byte[ERR_MSG_LEN + 1];
		
		byte[] fileCertPath = new byte[file_cert.getPath().length() + 1];
		System.arraycopy(file_cert.getPath().getBytes(), 0, fileCertPath, 0, file_cert.getPath().length());
		
		// Login and password are sized by their encoded byte count, so multi-byte characters fit;
		// the phone number is sized by its character count.
		byte[] password = new byte[request.getPassword().getBytes().length + 1];
		System.arraycopy(request.getPassword().getBytes(), 0, password, 0,request.getPassword().getBytes().length);
		
		byte[] login = new byte[request.getLogin().getBytes().length + 1];
		System.arraycopy(request.getLogin().getBytes(), 0, login, 0, request.getLogin().getBytes().length);
		
		byte[] phoneNo = new byte[request.getPhoneNo().length() + 1];
		System.arraycopy(request.getPhoneNo().getBytes(), 0, phoneNo, 0, request.getPhoneNo().length());
		
		byte[] server = new byte[host_and_ssl_port.length() + 1];
		System.arraycopy(host_and_ssl_port.getBytes(), 0, server, 0, host_and_ssl_port.length());
		// The byte arrays above are built before these checks, so a null field in the request
		// throws NullPointerException even when the call would be refused.
		if (device_id == null) {
			response.setReturnCode(KTEP_DEVICE);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_DEVICE, "Device non supportato"));
			return response;
		}
		
		// Registration needs a session opened by openSession; kInit alone cannot set the flag.
		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}

		int ret = ktep_start_device_registration(server, read_timeout, connect_timeout, fileCertPath, login, phoneNo,
				merchant, password, sms_hash_str, err_msg);

		response.setReturnCode(ret);
		if (ret != KTEP_OK) {	
			response.setErrorMessage(new String(err_msg).trim());
			// A session error from the server closes the shared session, so every later gated call
			// fails locally until openSession succeeds again.
			if (ret == KTEP_SESSION_ERROR) {
				isOpenSession = 0;
			}
		} else {
			// Only a successful start sends the SMS, and a failed SMS does not change the returned
			// code.
			sendSMSMessage(new String(sms_hash_str));
		}
		return response;
	}
	
	/**
	 * Finishes device registration with the request's CipherPwd text, the device id, the
	 * registration data path and the SMS timeout. It needs both a device id and an open session.
	 */
	public Response endDeviceRegistration(EndDeviceRegistrationRequest request) {
		
		Response response = new Response();

		String data_path = context.getApplicationInfo().dataDir + "/regdata";
		byte[] err_msg = new byte[ERR_MSG_LEN + 1];


		byte[] pin = new byte[request.getCipherPwd().length() + 1];
		System.arraycopy(request.getCipherPwd().getBytes(), 0, pin, 0, request.getCipherPwd().length());

		byte[] dpath = new byte[data_path.length() + 1];
		System.arraycopy(data_path.getBytes(), 0, dpath, 0, data_path.length());
		
		if (device_id == null) {
			response.setReturnCode(KTEP_DEVICE);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_DEVICE, "Device non supportato"));
			return response;
		}
		
		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}
		else {

			byte[] deviceId = new byte[device_id.length() + 1];
			System.arraycopy(device_id.getBytes(), 0, deviceId, 0, device_id.length());

			// Unlike most gated calls, a KTEP_SESSION_ERROR result here leaves isOpenSession
			// unchanged.
			int ret = ktep_end_device_registration(pin, deviceId, dpath, sms_timeout, err_msg);

			response.setReturnCode(ret);
			if ( ret != KTEP_OK ) {
				response.setErrorMessage(new String(err_msg).trim());
				return response;
			}
		}
		
		return response;
	}

	/**
	 * Deletes the registration files (private and public key, AES key and tid).
	 */
	public Response deleteDeviceRegistration() {
		
		Response response = new Response();
		String data_path = context.getApplicationInfo().dataDir + "/regdata";

		// Files are deleted in this order and the loop stops at the first failure, leaving the
		// later files in place. File.delete also returns false for a file that does not exist, so
		// a repeated call reports KTEP_DELETE at the first suffix.
		final String[] suffissi = { "pri.pem", "pub.pem", ".aes", ".tid" };
		int ret = KTEP_OK; // OK set, otherway error code

		for (final String suffisso :  suffissi) {
			File fReg = new File(data_path + suffisso);
			if (!fReg.delete()) {
				ret = KTEP_DELETE;
				response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_DELETE, "Cancellazione registrazione fallita"));
				break;
			}
		}
		response.setReturnCode(ret);
		// The session is closed whether or not every file was removed.
		isOpenSession = 0;
		return response;
	}
	
	/**
	 * Authenticates with the PIN only when no session is open. When the flag is already 1, it
	 * returns KTEP_OK without any native call.
	 */
	public Response openSession(EndDeviceRegistrationRequest request){
		
		Response response = new Response();
		
		String data_path = context.getApplicationInfo().dataDir + "/regdata";
		byte[] err_msg = new byte[ERR_MSG_LEN + 1];

		// Calls after init pass the bare host with port as a separate argument, not the SSL
		// endpoint string.
		byte[] server = new byte[host.length() + 1];
		System.arraycopy(host.getBytes(), 0, server, 0, host.length());
		
		byte[] pin = new byte[request.getCipherPwd().length() + 1];
		System.arraycopy(request.getCipherPwd().getBytes(), 0, pin, 0, request.getCipherPwd().length());

		byte[] dpath = new byte[data_path.length() + 1];
		System.arraycopy(data_path.getBytes(), 0, dpath, 0, data_path.length());

		if (device_id == null) {
			response.setReturnCode(KTEP_DEVICE);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_DEVICE, "Device non supportato"));
			return response;
		}
		else {

			byte[] deviceId = new byte[device_id.length() + 1];
			// Copy device_id in a byte array.
			System.arraycopy(device_id.getBytes(), 0, deviceId, 0, device_id.length());

			int ret = KTEP_OK;

			// Check if there's already an open session
			if (isOpenSession == 0) {
				// Open a new session by authenticating with the PIN
				ret = ktep_authentication(server, port, read_timeout, pin, deviceId,
						dpath, err_msg);

				// A failed authentication leaves the flag at 0; this branch is the only place that
				// sets it to 1.
				if (ret != KTEP_OK) {
					response.setErrorMessage(new String(err_msg).trim());
				} else {
					isOpenSession = 1;
				}
			}
			
			response.setReturnCode(ret);
			return response;
		}
	}
	
	/**
	 * Clears only the Java-side flag; no native function is called.
	 */
	public Response closeSession() {
		Response response = new Response();
		
		// Set the 'isOpenSession' to 0 to make sure that each function which
		// needs an open session will fail 		
		isOpenSession = 0;
		
		response.setReturnCode(KTEP_OK);
		return response;
	}
			
	/**
	 * Sends card number, description, expiry and CVV2. The result is success, a 3-D Secure page to
	 * show, or an error.
	 */
	public CardRegistrationResponse startCardRegistration(CardRegistrationRequest request){
		
		CardRegistrationResponse response = new CardRegistrationResponse();
		int[] html_len = new int[1];	
		// Receives the 3-D Secure page; html_len[0] gets the number of valid bytes.
		byte[] html_buf = new byte[HTML_MSG_LEN];

		byte[] err_msg = new byte[ERR_MSG_LEN + 1];

		byte[] server = new byte[host.length() + 1];
		System.arraycopy(host.getBytes(), 0, server, 0, host.length());

		byte[] cardNo = new byte[request.getCardNo().length() + 1];
		System.arraycopy(request.getCardNo().getBytes(), 0, cardNo, 0, request.getCardNo().length());

		// Only the description is sized by its encoded byte count; the other card fields use
		// character count.
		byte[] cardDesc = new byte[request.getCardDesc().getBytes().length + 1];
		System.arraycopy(request.getCardDesc().getBytes(), 0, cardDesc,0, request.getCardDesc().getBytes().length);
		
		byte[] expDate= new byte[request.getExpDate().length()+1];
		System.arraycopy(request.getExpDate().getBytes(), 0, expDate, 0, request.getExpDate().length());

		byte[] cvv2 = new byte[request.getCvv2().length() + 1];
		System.arraycopy(request.getCvv2().getBytes(), 0, cvv2, 0, request.getCvv2().length());

		
		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		} 
		else {
			int ret = ktep_start_card_registration(server, port, read_timeout, cardNo, cardDesc, expDate, cvv2, err_msg, html_buf, html_len);

			response.setReturnCode(ret);
			// KTEP_3DS_NEEDED is returned as the code together with the page text, with no error
			// message and no change to the session flag.
			if ( ret == KTEP_3DS_NEEDED ) {
				// html_buf has no extra terminator byte; html_len[0] tells how many bytes are
				// valid, and only those are decoded.
				response.setHtml3ds(new String(html_buf, 0, html_len[0]));
			} else if (ret != KTEP_OK ) { // Error occurred during card's registration
				if ( ret == KTEP_SESSION_ERROR) {
					isOpenSession = 0;
				}
				response.setErrorMessage(new String(err_msg).trim());	
				
			}
			return response;
		}
	}
	
	/**
	 * Passes only an error buffer to the native side. On KTEP_SESSION_ERROR it clears the session
	 * like the other gated calls.
	 */
	public Response handle3DS() {
		Response response = new Response();

		byte[] err_msg = new byte[ERR_MSG_LEN + 1];

		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}
		else {
			int ret = ktep_handle_3ds(err_msg);
			if(ret != KTEP_OK)
			{
				if ( ret == KTEP_SESSION_ERROR){
					isOpenSession = 0;
				}
				response.setErrorMessage(new String(err_msg).trim());
			}
			response.setReturnCode(ret);
			return response;
		}
	}
	
	/**
	 * Registers a wallet of the given type. The account is sent only when the type equals
	 * PaymentMethod.COOP_CARD_HOLDER; for any other type a null array goes to the native call.
	 */
	public Response startWalletRegistration(WalletRegistrationRequest request){
		Response response = new Response();
		byte[] err_msg = new byte[ERR_MSG_LEN + 1];

		byte[] server = new byte[host.length() + 1];
		System.arraycopy(host.getBytes(), 0, server, 0, host.length());
		
		byte[] walletID = new byte[request.getID().length() + 1];
		System.arraycopy(request.getID().getBytes(), 0, walletID, 0, request.getID().length());

		byte[] walletDesc = new byte[request.getDesc().getBytes().length + 1];
		System.arraycopy(request.getDesc().getBytes(), 0, walletDesc,0, request.getDesc().getBytes().length);

		byte[] walletType = new byte[request.getType().length() + 1];
		System.arraycopy(request.getType().getBytes(), 0, walletType,0, request.getType().length());

		byte[] walletAccount = null;
		
		// getType must be decimal text, or Integer.valueOf throws NumberFormatException; this
		// parse runs before the session check.
		if(Integer.valueOf(request.getType()).intValue() == PaymentMethod.COOP_CARD_HOLDER ){// checks if it is coop wallet
			walletAccount=new byte[request.getAccount().getBytes().length + 1];
			System.arraycopy(request.getAccount().getBytes(), 0, walletAccount, 0, request.getAccount().getBytes().length);
		}
		
		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}
		else {
			int ret = ktep_start_wallet_registration(server, port, read_timeout, walletType, walletID, walletDesc, walletAccount, err_msg);
	
			response.setReturnCode(ret);
			if(ret != KTEP_OK) { // Error occurred during wallet's registration
				if ( ret == KTEP_SESSION_ERROR ){
					isOpenSession = 0;
				} 
				response.setErrorMessage(new String(err_msg).trim());	
			}
			return response;
		}
	}

	/**
	 * Calls ktep_end_registration with only an error buffer and maps the result the same way as
	 * the other gated calls.
	 */
	public Response endRegistration(){
		
		byte[] err_msg = new byte[ERR_MSG_LEN + 1];
		Response response = new Response();
				
		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}
		else {
			
			int ret = ktep_end_registration(err_msg);
			response.setReturnCode(ret);
			if( ret != KTEP_OK) { 
				if ( ret == KTEP_SESSION_ERROR ){
					isOpenSession = 0;
				} 
				response.setErrorMessage(new String(err_msg).trim());						
			}
			return response;
		}
	}
	
	/**
	 * Fetches the payment methods and copies each kept entry into a fresh PaymentMethod in the
	 * response, filtered by type.
	 */
	public ListResponse getPaymentMethodList(ListRequest request) {

		ListResponse response = new ListResponse();
		byte[] err_msg = new byte[ERR_MSG_LEN + 1];
		
		byte[] server = new byte[host.length() + 1];
		System.arraycopy(host.getBytes(), 0, server, 0, host.length());

		int[] methods_number = new int[1];
		// ktep_payment_list must report at most KTEP_PAY_METHOD_MAXNUM entries in
		// methods_number[0], since the loop below reads that many slots of this array.
		final PaymentMethod[] paymentMethod = new PaymentMethod[KTEP_PAY_METHOD_MAXNUM];


		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}
		else {
			
			int ret = ktep_payment_list(server, port, read_timeout, paymentMethod, methods_number, err_msg);
			response.setReturnCode(ret);
						
			if (ret != KTEP_OK) {
				if ( ret == KTEP_SESSION_ERROR ){
					isOpenSession = 0;
				} 
				response.setErrorMessage(new String(err_msg).trim());
			} else {
				// copy the arraylist inside the filter array
				// filter: 1 = cards only, 2 = wallets only
				for(int i=0; i< methods_number[0]; ++i ){
					// Trace for filter 2 with a card entry: the first test fails, and the else
					// branch needs a wallet type, so the card is dropped. Any filter other than 1
					// or 2 keeps both kinds, and a null filter throws NullPointerException.
					if ( request.getFilter().intValue() != 2
							&& CARD_TYPE.compareTo(paymentMethod[i].getType())==0) 
					{
						response.setnCards(response.getnCards()+1);
						// Cards copy pan_last and exp_date, while wallets copy wallet_id and
						// account instead; the type is set from the constant rather than copied.
						PaymentMethod card=new PaymentMethod();
						card.setStatus(paymentMethod[i].getStatus());
						card.setDescription(paymentMethod[i].getDescription());
						card.setPan_last(paymentMethod[i].getPan_last());
						card.setExp_date(paymentMethod[i].getExp_date());
						card.setUnique_id(paymentMethod[i].getUnique_id());
						card.setType(CARD_TYPE);
						card.setSubtype(paymentMethod[i].getSubtype());
						response.getCardArray().add(card);
					} else {
						if((request.getFilter().intValue() != 1)
								&& WALLET_TYPE.compareTo(paymentMethod[i].getType()) == 0) 
						{
							response.setnWallets(response.getnWallets()+1);
							PaymentMethod wallet = new PaymentMethod();
							wallet.setStatus(paymentMethod[i].getStatus());
							wallet.setDescription(paymentMethod[i].getDescription());
							wallet.setUnique_id(paymentMethod[i].getUnique_id());
							wallet.setType(WALLET_TYPE);
							wallet.setSubtype(paymentMethod[i].getSubtype());
							wallet.setWallet_id(paymentMethod[i].getWallet_id());
							wallet.setAccount(paymentMethod[i].getAccount());
							response.getWalletArray().add(wallet);
						}
					}
				}
			}
			return response;
		}
	}
	
	/**
	 * Sends payment_id with ese, stab and cassa, and returns the amount the native call reports.
	 */
	public PaymentAmountResponse getPaymentAmount(PaymentAmountRequest request) {
		
		PaymentAmountResponse response = new PaymentAmountResponse();
		
		byte[] err_msg = new byte[ERR_MSG_LEN + 1];
		
		byte[] server = new byte[host.length() + 1];
		System.arraycopy(host.getBytes(), 0, server, 0, host.length());
				
		byte[] ese = new byte[request.getMerchant().length() + 1];
		System.arraycopy(request.getMerchant().getBytes(), 0, ese, 0, request.getMerchant().length());

		byte[] stab = new byte[request.getFactory().length() + 1];
		System.arraycopy(request.getFactory().getBytes(), 0, stab, 0, request.getFactory().length());

		byte[] cassa = new byte[request.getTill().length() + 1];
		System.arraycopy(request.getTill().getBytes(), 0, cassa, 0, request.getTill().length());
		
		// Receives the amount as text; cvm and the PIN length bounds come back through one-element
		// arrays.
		byte[] amount = new byte[KTEP_MAX_AMOUNT_DIGIT];
		int[] cvm = new int[1];
		int[] min_pin_len = new int[1];
		int[] max_pin_len = new int[1];

		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}
		else {
			int ret = ktep_payment_amount(server, port, read_timeout, request.getPayment_id(), ese, stab, cassa, amount, cvm, min_pin_len, max_pin_len, err_msg);

			if(ret == KTEP_OK) {
				// The whole 12-byte buffer is parsed. Integer.valueOf throws
				// NumberFormatException, which leaves this method, whenever that text is not a
				// plain decimal integer.
				response.setAmount (Integer.valueOf(new String(amount)));
			} else {
				if ( ret == KTEP_SESSION_ERROR ){
					isOpenSession = 0;
				} 
				response.setErrorMessage(new String(err_msg).trim());
			}
			response.setReturnCode(ret);			
		}
		return response;
	}
	
	/**
	 * Sends no request data. On success it returns the message the native call writes, up to 128
	 * bytes plus a zero byte, trimmed.
	 */
	public Response paymentAbort() {
		
		Response response = new Response();

		byte[] err_msg = new byte[ERR_MSG_LEN + 1];
		byte[] message = new byte[KPAY_MESSAGE_LEN + 1];
		
		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}
		else {
				int ret = ktep_payment_abort(message, err_msg);

				if( ret == KTEP_OK) {
					response.setMessage(new String(message).trim());
				} else { // Error occurred during payment operation
					if ( ret == KTEP_SESSION_ERROR ){
						isOpenSession = 0;
					} 
					response.setErrorMessage(new String(err_msg).trim());
				}
				response.setReturnCode(ret);
			}
		return response;
		}

	/**
	 * Same flow as paymentAbort with ktep_payment_confirm; setting the error message before
	 * checking the session code does not change the result.
	 */
	public Response paymentConfirm() {
		Response response = new Response();		

		byte[] err_msg = new byte[ERR_MSG_LEN + 1];
		byte[] message = new byte[KPAY_MESSAGE_LEN + 1];
		
		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}
		else {

				int ret = ktep_payment_confirm(message, err_msg);

				if( ret == KTEP_OK) {
					response.setMessage( new String(message).trim());
				} else { // Error occurred during payment operation
					response.setErrorMessage(new String(err_msg).trim());
					if ( ret == KTEP_SESSION_ERROR ){
						isOpenSession = 0;
					} 
				}
				response.setReturnCode(ret);
			}
		return response;
		}

	
	/**
	 * Passes the request's payment id to ktep_payment_enable. Success returns the trimmed native
	 * message and failure returns the error text.
	 */
	public Response paymentEnable(PaymentMethodRequest request) {

		Response response = new Response();

		byte[] err_msg = new byte[ERR_MSG_LEN + 1];
		byte[] message = new byte[KPAY_MESSAGE_LEN + 1];
		
		byte[] server = new byte[host.length() + 1];
		System.arraycopy(host.getBytes(), 0, server, 0, host.length());

		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s","KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}
		else {
			int ret = ktep_payment_enable(server, port, read_timeout, request.getPaymentId(), message, err_msg);
			if( ret == KTEP_OK) {
				response.setMessage(new String(message).trim());
			} else { // Error occurred during payment enable operation
				response.setErrorMessage(new String(err_msg).trim());
				if ( ret == KTEP_SESSION_ERROR ){
					isOpenSession = 0;
				} 
			}
				response.setReturnCode(ret);
			}
		return response;
		}
		

	/**
	 * Same shape as paymentEnable, but calls ktep_payment_disable.
	 */
	public Response paymentDisable(PaymentMethodRequest request) {

		Response response = new Response();

		byte[] err_msg = new byte[ERR_MSG_LEN + 1];
		byte[] message = new byte[KPAY_MESSAGE_LEN + 1];

		byte[] server = new byte[host.length() + 1];
		System.arraycopy(host.getBytes(), 0, server, 0, host.length());
		
		
		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s", "KLB",KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}
		else {

				int ret = ktep_payment_disable(server, port, read_timeout, request.getPaymentId(), message, err_msg);

				if ( ret == KTEP_OK) {
					response.setMessage(new String(message).trim());
				} else { // Error occurred during payment disable operation
					response.setErrorMessage(new String(err_msg).trim());
					if ( ret == KTEP_SESSION_ERROR ){
						isOpenSession = 0;
					}
				}
				response.setReturnCode(ret);
			}
			return response;
		}
	

	/**
	 * Same shape as paymentEnable, but calls ktep_payment_remove; a session error here also clears
	 * the shared flag.
	 */
	public Response paymentRemove(PaymentMethodRequest request) {

		Response response = new Response();
		
		byte[] err_msg = new byte[ERR_MSG_LEN + 1];
		byte[] message = new byte[KPAY_MESSAGE_LEN + 1];

		byte[] server = new byte[host.length() + 1];
		System.arraycopy(host.getBytes(), 0, server, 0, host.length());
		
		if (isOpenSession == 0) {
			response.setReturnCode(KTEP_SESSION_ERROR);
			response.setErrorMessage(String.format("%s:%d:%s", "KLB", KTEP_SESSION_ERROR, "Sessione chiusa"));
			return response;
		}
		else {

				int ret = ktep_payment_remove(server, port, read_timeout, request.getPaymentId(), message, err_msg);

				if ( ret == KTEP_OK) {
					response.setMessage(new String(message).trim());
				} else { // Error occurred during payment remove operation
					response.setErrorMessage(new String(err_msg).trim());
					if ( ret == KTEP_SESSION_ERROR ){
						isOpenSession = 0;
					} 
				}
				response.setReturnCode(ret);
			}
		return response;
		}
}
