package cordova.plugins;

//--------------------------------------------------
// A class representing globals for the plugin
//--------------------------------------------------
public class Globals
{
	//Error Codes
	public static final int ERR_GENERIC_ID = -1;
	/**
	 * ERR_POSITION_UNAVAILABLE and ERR_INVALID_PACKAGE share -2, so the code alone cannot tell
	 * them apart.
	 */
	public static final int ERR_POSITION_UNAVAILABLE = -2;
	public static final int ERR_INVALID_PACKAGE = -2;
	public static final int ERR_UNAVAILABLE_APP_ID = -3;
	
	//App package names
	public static final String APP_WHATSAPP_PACKAGE = "com.whatsapp";
	/**
	 * These are identifiers used by the plugins, not real installed package names.
	 */
	public static final String APP_SMS_PACKAGE = "send.sms";
	public static final String APP_EMAIL_PACKAGE = "send.email";
}
