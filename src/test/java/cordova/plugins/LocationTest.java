/*
 * Checks FusedLocationManager's getFusedPosition with Play services installed at the version the
 * app's resources require, and InterAppManager's answers for installed, outdated and disabled Play
 * services. WebLayer's static helpers set up the device state, and only tells each call's single
 * answer apart from extra ones.
 */
package cordova.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltarix.myCoop.R;
import com.seltarix.myCoop.WebLayer;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** FusedLocationManager with FusedLocationService, and InterAppManager's Play services check. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private final WebLayer web = new WebLayer();
	/**
	 * The Play services version the app declares; installing it, or one version less, picks the
	 * case.
	 */
	private final int required = web.activity.getResources().getInteger(R.integer.google_play_services_version);

	private String only(List<String> messages) {
		assertEquals(messages.toString(), 1, messages.size());
		return messages.get(0);
	}

	@Test
	public void fusedPositionAnswersTheDevicesFix() throws Exception {
		WebLayer.installPlayServices(required, true);
		WebLayer.setLocation(45.5, 9.25);
		final List<String> posted = new ArrayList<>();
		// A probe plugin records every message posted through the PluginManager, so the test can
		// see the fix also sent as a "fusedLocation" message.
		web.appView.getPluginManager().addService(new PluginEntry("Probe", new CordovaPlugin() {
			@Override
			public Object onMessage(String id, Object data) {
				posted.add(id + " " + data);
				return null;
			}
		}));

		String answer = only(web.call("FusedLocationManager", "getFusedPosition", "[{\"timeout\":5000}]"));
		assertTrue(answer, answer.startsWith("S11 "));
		// The answer's JSON starts at its first brace and holds coords and a timestamp.
		JSONObject location = new JSONObject(answer.substring(answer.indexOf('{')));
		assertEquals(45.5, location.getJSONObject("coords").getDouble("latitude"), 0);
		assertEquals(9.25, location.getJSONObject("coords").getDouble("longitude"), 0);
		assertTrue(location.getLong("timestamp") > 0);
		assertTrue(posted.toString(), posted.contains("fusedLocation " + location));
	}

	@Test
	public void fusedPositionWithoutPlayServices() {
		// With no Play services installed, the answer is a failure with code 1.
		String answer = only(web.call("FusedLocationManager", "getFusedPosition", "[{\"timeout\":5000}]"));
		assertTrue(answer, answer.startsWith("F19 ") && answer.endsWith("{\"code\":1,\"message\":\"service missing\"}"));
	}

	@Test
	public void fusedPositionUnavailableAfterTheTimeout() {
		WebLayer.installPlayServices(required, true);
		// Play services are present but no location is set, so once the 1000 ms timeout passes the
		// answer is code -2.
		String answer = only(web.call("FusedLocationManager", "getFusedPosition", "[{\"timeout\":1000}]"));
		assertTrue(answer, answer.endsWith("{\"code\":-2,\"message\":\"position unavailable\"}"));
	}

	@Test
	public void playServicesCheckTellsInstalledFromOutdated() {
		WebLayer.installPlayServices(required, true);
		assertTrue(only(web.call("InterAppManager", "checkGooglePlayServices", "[{}]"))
				.endsWith("{\"code\":0,\"message\":\"service OK\"}"));
		// One version below the required one gives code 2, and the required version installed but
		// disabled gives code 3.
		WebLayer.installPlayServices(required - 1, true);
		assertTrue(only(web.call("InterAppManager", "checkGooglePlayServices", "[{}]"))
				.endsWith("{\"code\":2,\"message\":\"service update required\"}"));
		WebLayer.installPlayServices(required, false);
		assertTrue(only(web.call("InterAppManager", "checkGooglePlayServices", "[{}]"))
				.endsWith("{\"code\":3,\"message\":\"service disabled\"}"));
	}
}
