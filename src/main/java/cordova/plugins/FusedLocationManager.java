/*
 * Forwards location fixes to JavaScript: "getFusedPosition" checks that Google Play services is
 * available and, if so, starts FusedLocationService with a timeout extra. A local broadcast
 * receiver, registered on the "fused.location.received" action during initialize, picks up
 * broadcasts carrying a Location and a time and passes them through updateLocationInfo to
 * sendLocationUpdate. That path sends each update, or a "position unavailable" error, on the
 * callback of the most recent execute call with keep-callback set, and also posts a successful one
 * to the web view. onDestroy unregisters the receiver.
 */
package cordova.plugins;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FusedLocationManager extends CordovaPlugin
{
	private static final String LOG_TAG = "FusedLocationManager";
	/**
	 * Replaced on every execute call, so all later broadcasts are reported to the newest caller.
	 */
	private CallbackContext _callbackContext = null;
	private boolean _registered = false;
	/**
	 * The last stored fix, reused when a broadcast brings none or the same coordinates.
	 */
	private Location _location = null;
	private BroadcastReceiver _receiver = null;
	
	public FusedLocationManager()
	{
	}
	
	/**
	 * Sets the context of the Command and registers the location receiver.
	 * 
	 * @param cordova The context of the main Activity.
	 * @param webView The CordovaWebView Cordova is running in.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) 
	{
		super.initialize(cordova, webView);
		_callbackContext = null;
		// The null check registers the receiver at most once per plugin instance.
		if(_receiver == null)
		{
			IntentFilter posIntentFilter = new IntentFilter("fused.location.received");
			_receiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					if(intent.getExtras() != null) 
					{
						Log.d(LOG_TAG, "Updating location...");
						// The broadcast's extras are read under the keys "LOCATION" and "TIME"; a
						// broadcast with no extras is only logged.
						updateLocationInfo((Location)intent.getExtras().get("LOCATION"), intent.getExtras().getString("TIME"));
					}
					else
					{
						Log.d(LOG_TAG, "Unable to update location :(");
					}
				}
			};
			Activity cordovaActivity = cordova.getActivity();
			LocalBroadcastManager.getInstance(cordovaActivity).registerReceiver(_receiver, posIntentFilter);
			_registered = true;
		}
	}
	
	@Override
	public void onDestroy ()
	{
		// _registered keeps a second onDestroy from unregistering again; a failure is only logged.
		if(_receiver != null && _registered)
		{
			try
			{
				Activity cordovaActivity = cordova.getActivity();
				LocalBroadcastManager.getInstance(cordovaActivity).unregisterReceiver(_receiver);
				_registered = false;
			}
			catch(Exception e)
			{
				Log.e(LOG_TAG, "Error unregistering Fused Location Manager receiver: " + e.getMessage(), e);
			}
		}
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext cbackCtx) throws JSONException
	{
		boolean handled = false;
		// Stored before the action check, so even an unhandled action becomes the target of later
		// updates.
		_callbackContext = cbackCtx;
		if(action.equals("getFusedPosition"))
		{
			// Expects a first argument like {"timeout": 10000}; a missing key throws JSONException
			// out of execute.
			int timeout = args.getJSONObject(0).getInt("timeout");
			getFusedPosition(timeout);
			handled = true;
		}
		return handled;
	}
	
	private void getFusedPosition(int timeout)
	{
		try
		{
			int gmsVer = GooglePlayServicesUtil.isGooglePlayServicesAvailable(cordova.getActivity().getBaseContext());
			// Only SUCCESS starts the service; any other status is reported as an error below.
			if(gmsVer == ConnectionResult.SUCCESS)
			{
				Activity cordovaActivity = cordova.getActivity();
				Intent fusedPosIntent = new Intent(cordovaActivity, FusedLocationService.class);
				fusedPosIntent.putExtra("timeout", timeout);
				cordovaActivity.startService(fusedPosIntent);
			}
			else
			{
				JSONObject jsonErr = new JSONObject();
				// The raw status is always the code; a message is added only for the three
				// statuses tested here.
				jsonErr.put("code", gmsVer);
				if(gmsVer == ConnectionResult.SERVICE_MISSING)
				{
					jsonErr.put("message", "service missing");
				}
				else if(gmsVer == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
				{
					jsonErr.put("message", "service update required");
				}
				else if(gmsVer == ConnectionResult.SERVICE_DISABLED)
				{
					jsonErr.put("message", "service disabled");
				}
				PluginResult errResult = new PluginResult(PluginResult.Status.ERROR, jsonErr);
				errResult.setKeepCallback(true);			
				_callbackContext.sendPluginResult(errResult);
			}
		}
		catch(final Exception exc)
		{
			try
			{
				// error() sends without keep-callback, so this failure ends the callback.
				_callbackContext.error(new JSONObject(){{
					put("code", Globals.ERR_GENERIC_ID);
					put("message", exc.getMessage());
				}});
			}
			catch(JSONException e) { }
		}
	}

	private void updateLocationInfo(Location currentLocation, String time)
	{
		// The new fix is stored when nothing is stored yet or when it is non-null with another
		// latitude or longitude; e.g. with (45.0, 9.0) stored, a null fix or another (45.0, 9.0)
		// resends the stored one with the new time.
		if( (_location == null) || 
			(	(currentLocation != null) &&
				((_location.getLatitude() != currentLocation.getLatitude()) || (_location.getLongitude() != currentLocation.getLongitude()) )
			))
		{	
			_location = currentLocation;
		}
		
		sendLocationUpdate(_location, time);
	}
	
	private void sendLocationUpdate(Location location, String time)
	{
		if(_callbackContext != null)
		{
			// A null here means no fix has ever been stored; the error keeps the callback open for
			// later updates.
			if(location == null)
			{
				JSONObject jsonErr = new JSONObject();
				try
				{
					jsonErr.put("code", Globals.ERR_POSITION_UNAVAILABLE);
					jsonErr.put("message", "position unavailable");
					PluginResult errResult = new PluginResult(PluginResult.Status.ERROR, jsonErr);
					errResult.setKeepCallback(true);			
					_callbackContext.sendPluginResult(errResult);
				}
				catch(JSONException jsonExc)
				{
					try
					{
						_callbackContext.error(new JSONObject(){{
							put("code", Globals.ERR_GENERIC_ID);
							put("message", jsonExc.getMessage());
						}});
					}
					catch(JSONException e) { }
				}
			}
			else
			{
				try 
				{
					JSONObject coords = new JSONObject(){{
						put("longitude", location.getLongitude());
						put("latitude", location.getLatitude());
					}};
					// Yields {"coords": {"longitude": ..., "latitude": ...}, "timestamp": time},
					// with the time passed on as the broadcast string.
					final JSONObject jsonLocation = new JSONObject(){{
						put("coords", coords);
						put("timestamp", time);
					}};
					PluginResult geoResult = new PluginResult(PluginResult.Status.OK, jsonLocation);
					geoResult.setKeepCallback(true);
					_callbackContext.sendPluginResult(geoResult);
					// The same object also goes to the web view as a "fusedLocation" message after
					// the callback result.
					webView.postMessage("fusedLocation", jsonLocation);
				}catch(JSONException e) {					
					Log.d(LOG_TAG, "Error serializing response");
				}
			}
		}
	}
}
