/*
 * Connects the device to a Wi-Fi network described by the "connect" action's first argument, an
 * object with ssid, password and authentication keys. connectToWifi stops with "wifi_disabled"
 * when Wi-Fi is off. Otherwise it builds a WifiConfiguration, adds it and enables it, and answers
 * with an error string or "success".
 */
package cordova.plugins;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WiFiConnector extends CordovaPlugin {
	private void connectToWifi(final JSONObject jsonObject, final CallbackContext callbackContext) {
		WifiManager wifiManager = (WifiManager)cordova.getActivity().getSystemService(Context.WIFI_SERVICE);

		if(!wifiManager.isWifiEnabled()) {
			callbackContext.error("wifi_disabled");
		}
		else {
			WifiConfiguration wc = new WifiConfiguration();
			String authentication = null;

			try {
				// WifiConfiguration expects an ASCII SSID and passphrase wrapped in double quotes.
				wc.SSID = "\"" + jsonObject.getString("ssid") + "\"";

				// A blank or whitespace-only password leaves preSharedKey unset; a missing
				// password key throws and is reported by the catch below.
				if(!jsonObject.getString("password").trim().equals("")) {
					wc.preSharedKey = "\"" + jsonObject.getString("password") + "\"";
				}

				authentication = jsonObject.getString("authentication");
			} catch (JSONException e) {
				callbackContext.error(e.getMessage());
				return;
			}

			wc.status = WifiConfiguration.Status.ENABLED;
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			// Only the exact string "WPA" selects WPA_PSK; anything else, such as "wpa", selects
			// an open network.
			if("WPA".equals(authentication)) {
				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			}
			else {
				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

			// addNetwork returns -1 on failure, which is reported and nothing is enabled.
			int netId = wifiManager.addNetwork(wc);
			if(netId == -1) {
				callbackContext.error("network_not_added");
				return;
			}
			// true asks the system to disable the other configured networks so that it attempts
			// this one.
			wifiManager.enableNetwork(netId, true);
			wifiManager.setWifiEnabled(true);
			
			callbackContext.success("success");
		}
	}

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		boolean result = false;

		if(action.equals("connect")) {
			connectToWifi(args.getJSONObject(0), callbackContext);
			result = true;
		}

		return result;
	}
}
