/*
 * onStartCommand starts a race between a timeout posted on the main looper and a fused-provider
 * request tied to a CancellationSignal. The fix callback, the timeout and an immediate failure all
 * end in deliver. The request field marks a started instance and the signal's cancelled state
 * marks a delivered one, so only the first arrival broadcasts.
 */
package cordova.plugins;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Asks the system's fused location provider for one fix, broadcasts it locally as
 * "fused.location.received" (extras LOCATION and TIME) for FusedLocationManager, and stops itself.
 * When no fix comes within the "timeout" extra (milliseconds) it broadcasts without a LOCATION.
 */
public class FusedLocationService extends Service
{
	private static final int DEFAULT_TIMEOUT = 30000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private CancellationSignal request;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Later start commands are ignored while a request exists, and request is never cleared.
		if (request != null)
		{
			return START_NOT_STICKY;
		}
		int timeout = intent == null ? DEFAULT_TIMEOUT : intent.getIntExtra("timeout", DEFAULT_TIMEOUT);
		request = new CancellationSignal();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				deliver(null);
			}
		}, timeout);
		try
		{
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// The main executor runs the callback on the same thread as the timeout handler, so
			// two deliver calls never run at the same time.
			locationManager.getCurrentLocation(LocationManager.FUSED_PROVIDER, request, getMainExecutor(),
					this::deliver);
		}
		catch (SecurityException | IllegalArgumentException e)
		{
			deliver(null);
		}
		return START_NOT_STICKY;
	}

	private void deliver(Location location)
	{
		// A late fix or a late timeout finds the signal already cancelled and returns here.
		if (request == null || request.isCanceled())
		{
			return;
		}
		request.cancel();
		// Drops the pending timeout once a result has been sent, so the runnable does not linger.
		handler.removeCallbacksAndMessages(null);
		Intent fix = new Intent("fused.location.received");
		if (location != null)
		{
			fix.putExtra("LOCATION", location);
			fix.putExtra("TIME", String.valueOf(location.getTime()));
		}
		else
		{
			fix.putExtra("TIME", String.valueOf(System.currentTimeMillis()));
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(fix);
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
