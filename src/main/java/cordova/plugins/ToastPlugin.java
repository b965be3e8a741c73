/*
 * Shows the first argument of the "show" action as a long toast, then reports success. The toast
 * is posted to the UI thread with runOnUiThread, so execute returns true before it appears, and
 * success is sent from the UI thread.
 */
package cordova.plugins;

import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ToastPlugin extends CordovaPlugin {
	
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {	
		boolean result = false;
		if (action.equals("show")) {
			show(args.getString(0),callbackContext);
			result = true;
		}
		return result;
	}

	private void show(final String toast, final CallbackContext callbackContext) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(cordova.getActivity().getApplicationContext(), toast, Toast.LENGTH_LONG).show();
				callbackContext.success();
			}
		};
		cordova.getActivity().runOnUiThread(runnable);
	}
	
}
