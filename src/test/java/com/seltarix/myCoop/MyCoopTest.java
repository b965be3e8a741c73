/*
 * Builds the app's web layer and checks, through its PluginManager, that each of the seven plugin
 * names maps to its cordova.plugins class and that the start page is the bundled index.html. A
 * toast is then sent through WebLayer.call.
 */
package com.seltarix.myCoop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCoopTest {

	@Test
	public void startsWithTheSevenPlugins() {
		WebLayer web = new WebLayer();
		for (String name : Arrays.asList("KPayInterface", "ToastPlugin", "WiFiConnector", "CustomInAppBrowser",
				"CustomTextField", "FusedLocationManager", "InterAppManager")) {
			assertEquals("cordova.plugins." + name,
					web.appView.getPluginManager().getPlugin(name).getClass().getName());
		}
		assertEquals("file:///android_asset/www/index.html", web.appView.getUrl());
	}

	@Test
	public void toastShowsItsText() {
		List<String> answer = new WebLayer().call("ToastPlugin", "show", "[\"Ciao\"]");
		// One answer in "status callbackId payload" form, followed by the toast's own text.
		assertEquals(Arrays.asList("S01 ToastPlugin1 sOK"), answer);
		assertEquals("Ciao", ShadowToast.getTextOfLatestToast());
	}
}
