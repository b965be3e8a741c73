/*
 * Calls each plugin through WebLayer.call and checks the one-line answers and the Android state
 * they leave behind: WifiManager's networks, views added to the content frame, and started
 * activities. Each answer reads "status callbackId payload". The callback id is the plugin name
 * followed by the call's number on this WebLayer, counted over all plugins. For example, the third
 * CustomInAppBrowser call in the overlays test is the seventh call overall.
 */
package cordova.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.seltarix.myCoop.WebLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;

/** WiFiConnector, CustomInAppBrowser, CustomTextField and InterAppManager on the host alone. */
@RunWith(RobolectricTestRunner.class)
public class HostPluginsTest {

	private final WebLayer web = new WebLayer();
	/**
	 * Overlays are added as children of this frame, so child counts taken before and after a call
	 * show what that call added or removed.
	 */
	private final ViewGroup content = web.activity.findViewById(android.R.id.content);

	private WifiConfiguration connect(String authentication) {
		WifiManager wifi = (WifiManager) web.activity.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		List<String> answer = web.call("WiFiConnector", "connect",
				"[{\"ssid\":\"Negozio\",\"password\":\"segreta\",\"authentication\":\"" + authentication + "\"}]");
		// The pattern uses \d+ because connect may not be the first call on this WebLayer; the
		// second connect in wifiConnectAddsTheNetwork answers as WiFiConnector2.
		assertTrue(answer.toString(), answer.size() == 1 && answer.get(0).matches("S01 WiFiConnector\\d+ ssuccess"));
		List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
		// The newest configured network is taken as the one just added, and its id must match the
		// network the plugin enabled last.
		WifiConfiguration added = networks.get(networks.size() - 1);
		assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		return added;
	}

	@Test
	public void wifiConnectAddsTheNetwork() {
		WifiConfiguration wpa = connect("WPA");
		// The stored SSID and key are wrapped in double quotes, the form WifiConfiguration uses
		// for text values.
		assertEquals("\"Negozio\"", wpa.SSID);
		assertEquals("\"segreta\"", wpa.preSharedKey);
		assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertTrue(connect("OPEN").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
	}

	@Test
	public void wifiConnectNeedsWifiOnAllFieldsAndAnAddedNetwork() {
		WifiManager wifi = (WifiManager) web.activity.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// With wifi off, the answer is wifi_disabled even though the password in the request is
		// empty.
		assertEquals(Arrays.asList("F09 WiFiConnector1 swifi_disabled"), web.call("WiFiConnector", "connect",
				"[{\"ssid\":\"Negozio\",\"password\":\"\",\"authentication\":\"WPA\"}]"));
		wifi.setWifiEnabled(true);
		// Without an authentication field, the answer carries org.json's message for the missing
		// key, and no network is configured.
		assertEquals(Arrays.asList("F09 WiFiConnector2 sNo value for authentication"), web.call("WiFiConnector", "connect",
				"[{\"ssid\":\"Negozio\",\"password\":\"segreta\"}]"));
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		// Even with every field present, a failed addNetwork gives network_not_added and enables
		// no network.
		shadowOf(wifi).setAddNetworkFailure();
		assertEquals(Arrays.asList("F09 WiFiConnector3 snetwork_not_added"), web.call("WiFiConnector", "connect",
				"[{\"ssid\":\"Negozio\",\"password\":\"segreta\",\"authentication\":\"WPA\"}]"));
		assertNull(shadowOf(wifi).getLastEnabledNetwork());
	}

	@Test
	public void inAppBrowserOpensBelowTheMarginAndCloses() {
		int children = content.getChildCount();
		assertEquals(Arrays.asList("S11 CustomInAppBrowser1 s"),
				web.call("CustomInAppBrowser", "open", "[\"https://example.org/\",\"60\"]"));
		ViewGroup overlay = (ViewGroup) content.getChildAt(children);
		// The second open argument is a margin in dp, converted to pixels for the top margin.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				web.activity.getResources().getDisplayMetrics());
		assertEquals(margin, ((FrameLayout.LayoutParams) overlay.getLayoutParams()).topMargin);
		assertEquals("https://example.org/", shadowOf((WebView) overlay.getChildAt(0)).getLastLoadedUrl());
		// Back and forward are found by view ids 2 and 3; with one page loaded there is nothing to
		// go back or forward to, and both are disabled.
		Button back = overlay.findViewById(2);
		Button forward = overlay.findViewById(3);
		assertEquals("<", back.getText().toString());
		assertEquals(">", forward.getText().toString());
		assertFalse(back.isEnabled() || forward.isEnabled());

		assertEquals(Arrays.asList("S01 CustomInAppBrowser2 sOK"), web.call("CustomInAppBrowser", "close", "[]"));
		assertEquals(children, content.getChildCount());
	}

	@Test
	public void overlaysOpenedTwiceCloseWholeAndCloseTwiceIsHarmless() {
		int children = content.getChildCount();
		web.call("CustomInAppBrowser", "open", "[\"https://example.org/\",\"60\"]");
		web.call("CustomInAppBrowser", "open", "[\"https://example.org/2\",\"60\"]");
		web.call("CustomTextField", "open", "[]");
		web.call("CustomTextField", "open", "[]");
		// A second open of either plugin adds no new overlay, so two opens of each add two
		// children in total.
		assertEquals(children + 2, content.getChildCount());
		web.call("CustomInAppBrowser", "close", "[]");
		web.call("CustomTextField", "close", "[]");
		assertEquals(children, content.getChildCount());
		// A third close with no overlay left still answers OK and removes nothing.
		assertEquals(Arrays.asList("S01 CustomInAppBrowser7 sOK"), web.call("CustomInAppBrowser", "close", "[]"));
		assertEquals(children, content.getChildCount());
	}

	private static int color(Button button) {
		return ((GradientDrawable) button.getBackground()).getColors()[0];
	}

	@Test
	public void textFieldSendsProductAndQuantity() {
		int children = content.getChildCount();
		// open answers nothing at once; the typed entry arrives later through web.messages.
		assertEquals(Arrays.asList(), web.call("CustomTextField", "open", "[]"));
		ViewGroup bar = (ViewGroup) content.getChildAt(children);
		EditText field = (EditText) bar.getChildAt(0);
		Button b123 = (Button) bar.getChildAt(1);
		assertEquals("Prodotto : Quantità", field.getHint().toString());
		assertEquals(":123", b123.getText().toString());
		assertFalse(b123.isEnabled());
		// Once the field has text, the button turns enabled and its background color changes from
		// 0xffcccccc to 0xffd6002f.
		assertEquals(0xffcccccc, color(b123));

		field.append("latte");
		assertTrue(b123.isEnabled());
		assertEquals(0xffd6002f, color(b123));
		// A click appends " : " after the product and disables the button again, so only the
		// quantity is left to type.
		b123.performClick();
		assertEquals("latte : ", field.getText().toString());
		assertFalse(b123.isEnabled());
		// The newline sends the line as one success message on the open call's callback,
		// CustomTextField1, and empties the field.
		field.append("2\n");
		assertEquals(Arrays.asList("S11 CustomTextField1 slatte : 2"), web.messages());
		assertEquals("", field.getText().toString());

		// edit joins the fourth argument (the product) and the third (the quantity) as "pane:3";
		// the first two arguments are empty here.
		web.call("CustomTextField", "edit", "[\"\",\"\",\"3\",\"pane\"]");
		assertEquals("pane:3", field.getText().toString());
		field.append("\n");
		// Enter now answers on the callback of edit, the second CustomTextField call.
		assertEquals(Arrays.asList("S11 CustomTextField2 spane:3"), web.messages());

		web.call("CustomTextField", "setText", "[\"uova\"]");
		assertEquals("uova", field.getText().toString());
		web.call("CustomTextField", "close", "[]");
		assertEquals(children, content.getChildCount());
	}

	private Intent started() {
		// Robolectric returns null here when no further activity was started.
		return shadowOf(web.activity).getNextStartedActivity();
	}

	@Test
	public void marketRedirectNeedsAPackage() {
		// A valid package answers nothing and opens that package's market details page.
		assertEquals(Arrays.asList(), web.call("InterAppManager", "redirectToMarket", "[{\"appPackage\":\"com.whatsapp\"}]"));
		assertEquals("market://details?id=com.whatsapp", started().getDataString());
		assertEquals(Arrays.asList("F19 InterAppManager2 {\"code\":-1,\"message\":\"invalid package\"}"),
				web.call("InterAppManager", "redirectToMarket", "[{\"appPackage\":\"\"}]"));
		assertNull(started());
	}

	/**
	 * Builds the openApp request, requires a success answer and a started chooser, and returns the
	 * intent the chooser wraps.
	 */
	private Intent openApp(String appPackage, String args) {
		List<String> answer = web.call("InterAppManager", "openApp", "[{\"appPackage\":\"" + appPackage
				+ "\",\"appName\":\"App\",\"title\":\"Invia con\",\"args\":" + args + "}]");
		assertTrue(answer.toString(), answer.get(0).startsWith("S01 "));
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
	}

	@Test
	public void openAppChoosesWhatsAppEmailOrSms() {
		// WhatsApp is not installed yet, so the answer holds code -3.
		List<String> missing = web.call("InterAppManager", "openApp",
				"[{\"appPackage\":\"com.whatsapp\",\"appName\":\"WhatsApp\",\"title\":\"t\",\"args\":[\"Ciao\"]}]");
		assertTrue(missing.toString(), missing.get(0).contains("{\"code\":-3,"));

		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(web.activity.getPackageManager()).installPackage(whatsApp);
		Intent share = openApp("com.whatsapp", "[\"Ciao\"]");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Ciao", share.getStringExtra(Intent.EXTRA_TEXT));

		// For send.email the args are body, recipient and subject; the recipient goes into the
		// mailto data.
		Intent email = openApp("send.email", "[\"Corpo\",\"mario@example.org\",\"Oggetto\"]");
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals("mario@example.org", email.getData().getSchemeSpecificPart());
		assertEquals("Oggetto", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Corpo", email.getStringExtra(Intent.EXTRA_TEXT));

		Intent shortEmail = openApp("send.email", "[\"Corpo\",\"mario@example.org\"]");
		assertEquals("mario@example.org", shortEmail.getData().getSchemeSpecificPart());
		// A missing subject or empty args give empty strings, not absent extras.
		assertEquals("", shortEmail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("", openApp("com.whatsapp", "[]").getStringExtra(Intent.EXTRA_TEXT));

		// For send.sms the args are body and number; the number becomes the sms: data and the body
		// the sms_body extra.
		Intent sms = openApp("send.sms", "[\"Corpo\",\"3331234567\"]");
		assertEquals("sms:3331234567", sms.getDataString());
		assertEquals("Corpo", sms.getStringExtra("sms_body"));
	}

	private void mobileData(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) web.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void poorNetworkAvoidanceFollowsTheSetting() {
		// The global setting stays 1 in both calls; only the mobile connection changes, and the
		// answer's enabled value follows it.
		Settings.Global.putInt(web.activity.getContentResolver(), "wifi_watchdog_poor_network_test_enabled", 1);
		mobileData(true);
		assertEquals(Arrays.asList("S01 InterAppManager1 {\"enabled\":true}"),
				web.call("InterAppManager", "isPoorNetworkAvoidanceEnabled", "[{}]"));
		mobileData(false);
		assertEquals(Arrays.asList("S01 InterAppManager2 {\"enabled\":false}"),
				web.call("InterAppManager", "isPoorNetworkAvoidanceEnabled", "[{}]"));
	}
}
