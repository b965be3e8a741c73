package com.seltarix.myCoop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start on its host: starts MyCoop, then for each line of the file named by -Dcalls
 * ("Service action [json-args]") calls the plugin as the web layer would and prints what came back.
 * -Dlocation=lat,lon sets the device's last known location.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCoopStart {

	@Test
	public void start() throws Exception {
		WebLayer web = new WebLayer();
		// The host: a device with current Play services, and the location given by -Dlocation=lat,lon.
		WebLayer.installPlayServices(web.activity.getResources().getInteger(R.integer.google_play_services_version), true);
		String location = System.getProperty("location");
		if (location != null) {
			String[] latLon = location.split(",");
			WebLayer.setLocation(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
		}
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			// Splits into at most three parts, so the JSON arguments keep their spaces: "Geo get
			// [1, 2]" gives "Geo", "get" and "[1, 2]".
			String[] call = line.trim().split("\\s+", 3);
			// Blank lines, lines with only one word, and lines starting with "#" are skipped.
			if (call.length < 2 || call[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			CharSequence toast = ShadowToast.getTextOfLatestToast();
			for (String message : web.call(call[0], call[1], call.length > 2 ? call[2] : "[]")) {
				System.out.println("< " + message);
			}
			Intent started;
			while ((started = shadowOf(web.activity).getNextStartedActivity()) != null) {
				// Only a chooser intent carries the chosen intent in EXTRA_INTENT; for any other
				// intent this is null.
				Intent chosen = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
				System.out.println("  started: " + started.toUri(0) + (chosen == null ? "" : " choosing " + chosen.toUri(0)));
			}
			if (ShadowToast.getTextOfLatestToast() != toast) {
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
