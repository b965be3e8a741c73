/*
 * Cordova plugin behind four JavaScript actions: opening the store page for a package, reporting
 * Google Play services status, handing text or a launch to another app through a chooser, and
 * reporting the poor-network-avoidance setting. execute stores the call's callback context in a
 * field before dispatching, and redirectToMarket, checkGooglePlayServices and openApp answer
 * through that field, so they rely on execute having set it for the same call.
 * isPoorNetworkAvoidanceEnabled gets the context as a parameter instead. Unknown actions make
 * execute return false.
 */
package cordova.plugins;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterAppManager extends CordovaPlugin {
	private static final String LOG_TAG = "InterAppManager";

	/**
	 * Overwritten on every execute call, so a helper that answers later uses the context of the
	 * most recent call.
	 */
	private CallbackContext _callbackContext = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext cbackCtx) throws JSONException {
		boolean _returnValue = true;
		_callbackContext = cbackCtx;

		if(action.equals("redirectToMarket")){					
			// getString throws for a missing key, and that JSONException leaves execute; only an
			// empty package reaches the error branch below.
			String appPkg = args.getJSONObject(0).getString("appPackage");
			if (appPkg != null && !"".equals(appPkg)){
				redirectToMarket(appPkg);
			}
			else {
				// Double-brace initialisation builds an anonymous JSONObject subclass; a failing
				// put here is not caught and leaves execute as a JSONException.
				JSONObject jsonErr = new JSONObject() {{
					put("code", Globals.ERR_GENERIC_ID);
					put("message", "invalid package");
				}};

				PluginResult errResult = new PluginResult(PluginResult.Status.ERROR, jsonErr);
				// Keeping the callback leaves the JavaScript callback registered after this error,
				// so it can still receive later results.
				errResult.setKeepCallback(true);
				_callbackContext.sendPluginResult(errResult);
			}
		}
		else if(action.equals("checkGooglePlayServices")){
			checkGooglePlayServices();
		}
		else if(action.equals("openApp")){
			String appPkg = args.getJSONObject(0).getString("appPackage");
			if (appPkg == null){
				try {
					_callbackContext.error(new JSONObject() {{
						put("code", Globals.ERR_INVALID_PACKAGE);
						put("message", "Invalid package");
					}});
				} catch (JSONException e) {}
				_returnValue = false;
			}
			else{
				String appName = args.getJSONObject(0).getString("appName");
				String title = args.getJSONObject(0).getString("title");

				JSONArray jsArray = args.getJSONObject(0).getJSONArray("args");
				// An empty "args" array reaches openApp too, which fills in empty texts.
				if (jsArray != null){
					// Copied element by element into the array that openApp indexes by position.
					String[] appArgs = new String[jsArray.length()];
					for (int i = 0; i < jsArray.length(); i++){
						appArgs[i] = jsArray.getString(i);
					}
					openApp(appPkg, appName, title, appArgs);
				}
			}			
		}		
		else if (action.equals("isPoorNetworkAvoidanceEnabled")){
			isPoorNetworkAvoidanceEnabled(cbackCtx);
		}
		else{
			_returnValue = false;
		}

        return _returnValue;
    }

	/**
	 * Reports {"enabled": ...} by calling success on cContext. Without a connected mobile network
	 * it answers false and returns at once. Otherwise it reads the stored setting, then on API 17
	 * and later the framework default through reflection. A JSONException is answered with
	 * returnCode -98 and any other exception with -99.
	 */
	private void isPoorNetworkAvoidanceEnabled(final CallbackContext cContext){
		try{
			if (!is3GDataConnected()){				
				cContext.success(new JSONObject() {{
					put("enabled", false);
				}});

				return;
			}

			ContentResolver cr = cordova.getActivity().getBaseContext().getContentResolver();
			// -1 is also the default passed to getInt, so it marks the setting as absent and the
			// check below skips it.
			int result = -1;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // Settings.Global exists from API 17
				result = Settings.Global.getInt(cr, "wifi_watchdog_poor_network_test_enabled", -1);
				
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){ // older releases keep the setting in Settings.Secure
				result = Settings.Secure.getInt(cr, "wifi_watchdog_poor_network_test_enabled", -1);
			}
			else{
				cContext.success(new JSONObject() {{
					put("enabled", false);
				}});
			}

			if (result != -1){
				// Only a stored 1 counts as enabled: 1 gives true, 0 gives false.
				final boolean tmp = (result == 1);
				cContext.success(new JSONObject() {{
					put("enabled", tmp);
				}});
			}				
			
			// read the framework default through reflection
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				try {
					// getField finds public fields only; a missing class or field ends in one of
					// the catch blocks below.
					Field defValue = Class.forName("android.net.wifi.WifiWatchdogStateMachine").getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
					if (!defValue.isAccessible()){
						defValue.setAccessible(true);
					}

					cContext.success(new JSONObject() {{
						// Passing null as the receiver reads the field as a static one.
						put("enabled", defValue.getBoolean(null));
					}});					
				} catch (IllegalAccessException e) {
					// Each reflection failure is answered as not enabled.
					cContext.success(new JSONObject() {{
						put("enabled", false);
					}});
				}catch (NoSuchFieldException e){
					cContext.success(new JSONObject() {{
						put("enabled", false);
					}});
				}catch (ClassNotFoundException e){
					cContext.success(new JSONObject() {{
						put("enabled", false);
					}});
				}
				catch (IllegalArgumentException e){
					cContext.success(new JSONObject() {{
						put("enabled", false);
					}});
				}
			}
			else{				
				// Below API 17 the reflection step is skipped and true is reported.
				cContext.success(new JSONObject() {{
					put("enabled", true);
				}});
			}				
		}catch (JSONException jsonExc){
			try {
				cContext.error(new JSONObject() {{
					put("returnCode", -98);
					put("message", jsonExc.getMessage());
				}});
			} catch (JSONException e1) {}
		}
		catch(Exception exc) {
			try {
				cContext.error(new JSONObject() {{
					put("returnCode", -99);
					put("message", exc.getMessage());
				}});
			} catch (JSONException e1) {}
		}
	}

	private boolean activityExists(Intent intent) {
		// MATCH_DEFAULT_ONLY limits the match to activities that take CATEGORY_DEFAULT, the ones
		// an implicit startActivity can reach.
		ResolveInfo info = cordova.getActivity().getBaseContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return info != null;
	}

	private void showAdvancedWifiIfAvailable() {
		Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);

		// Starting only when something resolves avoids an ActivityNotFoundException.
		if (activityExists(i)) {
			cordova.startActivityForResult(this, i, 0);
		}
	}

	private boolean is3GDataConnected(){
		ConnectivityManager cManager = (ConnectivityManager)cordova.getActivity().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any connected mobile network counts here, not only a particular generation.
		NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// getNetworkInfo returns null on devices without mobile networking: not connected.
		return mobile != null && mobile.isConnected();
	}

	private void checkGooglePlayServices(){
		int gmsVer = GooglePlayServicesUtil.isGooglePlayServicesAvailable(cordova.getActivity().getBaseContext());
		
		JSONObject jsonRsp = new JSONObject();
		
		try {
			// code always carries the raw status; message is set for four known statuses only, so
			// other values are sent with code alone.
			jsonRsp.put("code", gmsVer);
			if (gmsVer == ConnectionResult.SUCCESS){
				jsonRsp.put("message", "service OK");
			}
			else if (gmsVer == ConnectionResult.SERVICE_MISSING){
				jsonRsp.put("message", "service missing");
			}
			else if (gmsVer == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
				jsonRsp.put("message", "service update required");
			}
			else if (gmsVer == ConnectionResult.SERVICE_DISABLED){
				jsonRsp.put("message", "service disabled");
			}
			
			_callbackContext.success(jsonRsp);
		}
		catch (Exception exc){
			try {
				_callbackContext.error(new JSONObject() {{
					put("code", Globals.ERR_GENERIC_ID);
					put("message", exc.getMessage());
				}});
			} catch (JSONException e1) {}
		}
	}

    private void redirectToMarket(String appPackage){
    	try{
    		String marketUri = String.format("market://details?id=%s", appPackage);
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
    		// A failure to start, such as no app handling the market scheme, is caught below and
    		// reported with the generic error code.
    		cordova.startActivityForResult(this, intent, 0);    	
    	}catch (Exception exc){		
			try {
				_callbackContext.error(new JSONObject() {{
					put("code", Globals.ERR_GENERIC_ID);
					put("message", exc.getMessage());
				}});
			} catch (JSONException e1) {}
    	}
    }

    /**
     * Builds one intent for the target and starts it inside a chooser titled with title. For the
     * mail package, args ["Hi", recipient, "Subj"] gives a mailto URI for the recipient, subject
     * "Subj" and text "Hi". The share package gets ACTION_SEND with args[0] as plain text, and the
     * SMS package an sms URI with args[0] as "sms_body". Packages not installed are answered with
     * ERR_UNAVAILABLE_APP_ID.
     */
    private void openApp(String appPackage, String appName, String title, String[] args) {
		if (appPackage != null){
			if(isAppInstalled(appPackage)) {
				Intent appIntent = new Intent();
				
				if (Globals.APP_WHATSAPP_PACKAGE.equals(appPackage)){
					appIntent.setAction(Intent.ACTION_SEND);
					appIntent.setType("text/plain");
					appIntent.setPackage(appPackage);
					appIntent.putExtra(Intent.EXTRA_TEXT, (args != null && args.length > 0) ? args[0] : "");
				}
				else if (Globals.APP_EMAIL_PACKAGE.equals(appPackage) ){
					// For mail and SMS, args[0] is the body and args[1] the recipient. Mail also
					// takes args[2] as the subject. A missing one is empty.
					appIntent.setAction(Intent.ACTION_SENDTO);
					appIntent.setData(Uri.fromParts("mailto", (args.length > 1) ? args[1] : "", null));
					appIntent.putExtra(Intent.EXTRA_SUBJECT, (args.length > 2) ? args[2] : "");
					appIntent.putExtra(Intent.EXTRA_TEXT, (args != null && args.length > 0) ? args[0] : "");
				}
				else if (Globals.APP_SMS_PACKAGE.equals(appPackage) ){
					appIntent.setAction(Intent.ACTION_VIEW);
					appIntent.setData(Uri.fromParts("sms", (args.length > 1) ? args[1] : "", null));
					appIntent.putExtra("sms_body", (args != null && args.length > 0) ? args[0] : "");
				}
				else {
					appIntent.setAction(Intent.ACTION_MAIN);
					appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					appIntent.setPackage(appPackage);
				}
				
				// OK is sent before the chooser starts, so it reports that an intent was built,
				// not what the user picked.
				_callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				// Other installed packages are offered through their launcher entry.
				Intent chooser = Intent.createChooser(appIntent, title);
				cordova.startActivityForResult(this, chooser, 0);
			}else{
				try {
					_callbackContext.error(new JSONObject() {{
						put("code", Globals.ERR_UNAVAILABLE_APP_ID);
						// The message uses appName, while the check itself used the package.
						put("message", String.format("Applicazione %s non installata", appName));
					}});
				} catch (JSONException e) {}
			}
		}
		else{
			try {
				_callbackContext.error(new JSONObject() {{
					put("code", Globals.ERR_INVALID_PACKAGE);
					put("message", String.format("Applicazione %s non installata", appName));
				}});
			} catch (JSONException e) {}
		}
	}
	
    /**
     * Decides by package name alone, so a package counts as installed even when it has no launcher
     * activity.
     */
    private boolean isAppInstalled(String uri) {
		// email and sms targets are treated as always available
		if (Globals.APP_EMAIL_PACKAGE.equals(uri) || Globals.APP_SMS_PACKAGE.equals(uri)) 
			return true;
		PackageManager packageManager = cordova.getActivity().getPackageManager();
		boolean installed = false;
		try {
			// The returned info is discarded; only whether NameNotFoundException is thrown
			// matters.
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
