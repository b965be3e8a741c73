package com.seltarix.myCoop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the web layer's part, since JavaScript does not run on the host: starts MyCoop, calls its
 * plugins as Cordova's bridge does, and reads back what they answer through Cordova's
 * native-to-JS message queue. The start and the tests both go in through it.
 */
public class WebLayer {

	public final MyCoop activity;
	public final CordovaWebView appView;
	private final NativeToJsMessageQueue queue;
	private int nextCallbackId = 1;

	public WebLayer() {
		activity = Robolectric.buildActivity(MyCoop.class).setup().get();
		// These are private fields of Cordova's classes, read by reflection. A renamed field ends
		// the run with an IllegalStateException.
		appView = (CordovaWebView) read(CordovaActivity.class, "appView", activity);
		queue = (NativeToJsMessageQueue) read(CordovaWebViewImpl.class, "nativeToJsMessageQueue", appView);
		// What cordova.js does once it has picked a bridge: mode 0 keeps the messages for us.
		queue.setBridgeMode(0);
	}

	/** Calls service.action with the JSON text of its arguments; returns the messages that came back. */
	public List<String> call(String service, String action, String jsonArgs) {
		// The id is the service name plus a counter starting at 1, such as "Geo1" and then "Geo2".
		// It is unique within this WebLayer, so settle can find the answer to this call alone.
		String callbackId = service + nextCallbackId++;
		appView.getPluginManager().exec(service, action, callbackId, jsonArgs);
		return settle(callbackId);
	}

	/**
	 * Runs the main looper and the services that the app asked to start, until a message for
	 * callbackId came back or nothing is left to run (delayed tasks run on the host's clock).
	 */
	public List<String> settle(String callbackId) {
		List<String> messages = new ArrayList<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// At most 100 rounds, so a plugin that keeps scheduling tasks cannot hold the run forever.
		for (int round = 0; round < 100; round++) {
			// The looper idles both before and after services start, because work on the main
			// looper can ask for services, and a started service can post work.
			looper.idle();
			startRequestedServices();
			looper.idle();
			messages.addAll(messages());
			boolean answered = false;
			for (String message : messages) {
				// An answer names its callback id between spaces. With a null callbackId nothing
				// counts as an answer, and settling goes on until no task is left.
				answered |= callbackId != null && message.contains(" " + callbackId + " ");
			}
			// A zero next task time means nothing is scheduled.
			if (answered || looper.getNextScheduledTaskTime().isZero()) {
				break;
			}
			// This runs the next delayed task, moving the looper's clock forward to it.
			looper.runOneTask();
		}
		return messages;
	}

	/** The host's part: the device's last known location, as the fused provider gives it. */
	public static void setLocation(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.FUSED_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The location is stamped now, on both the wall clock and elapsed realtime.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The provider is enabled so that the last known location is given for it.
		shadowOf(manager).setProviderEnabled(LocationManager.FUSED_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.FUSED_PROVIDER, location);
	}

	/** The host's part: the device's Play services package, at that version, enabled or not. */
	public static void installPlayServices(long versionCode, boolean enabled) {
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		services.setLongVersionCode(versionCode);
		services.applicationInfo = new ApplicationInfo();
		services.applicationInfo.packageName = services.packageName;
		services.applicationInfo.enabled = enabled;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
	}

	/** The host's part: starts each service that the app asked the system to start. */
	public void startRequestedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			try {
				Class<? extends android.app.Service> type =
						Class.forName(component.getClassName()).asSubclass(android.app.Service.class);
				// Each intent gets a new service instance, created and then started once, with
				// flags 0 and start id 1.
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				// A service intent naming a class that cannot be loaded ends the run.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Each message of the queue, as "[F|S][keepCallback][status] callbackId payload" or "J" + script. */
	public List<String> messages() {
		List<String> out = new ArrayList<>();
		String packed;
		// popAndEncode returns null once the queue is empty, and each call may pack several
		// messages.
		while ((packed = queue.popAndEncode(false)) != null) {
			int at = 0;
			// Each message is its length, a space, then that many characters, and a "*" ends the
			// packed text. For example, "3 abc2 de" gives "abc" and "de".
			while (at < packed.length() && packed.charAt(at) != '*') {
				int space = packed.indexOf(' ', at);
				int length = Integer.parseInt(packed.substring(at, space));
				out.add(packed.substring(space + 1, space + 1 + length));
				at = space + 1 + length;
			}
		}
		return out;
	}

	private static Object read(Class<?> owner, String name, Object target) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
