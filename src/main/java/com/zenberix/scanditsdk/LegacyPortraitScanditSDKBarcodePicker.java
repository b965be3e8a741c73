package com.zenberix.scanditsdk;

import android.app.Activity;

/**
 * The picker for devices that cannot turn the camera's preview: the activity stays in landscape,
 * the preview is shown as the camera gives it, and the GUI is laid out turned for a user holding
 * the device upright (ScanditSDKGlobals.isLegacy).
 */
public class LegacyPortraitScanditSDKBarcodePicker extends ScanditSDKBarcodePicker {

	public LegacyPortraitScanditSDKBarcodePicker(Activity activity, String appKey, int cameraFacing) {
		// True marks the shared globals as legacy, so openCamera keeps the display orientation at
		// 0.
		super(activity, appKey, cameraFacing, true);
	}
}
