package com.scandit.base.system;

import android.content.Context;

/**
 * Stand-in for the outside scanner base library (not served by any registry): tells a tablet
 * (smallest screen width of 600 dp or more) from a phone.
 */
public class SbDeviceProperties {

	public static boolean isTabletDevice(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
