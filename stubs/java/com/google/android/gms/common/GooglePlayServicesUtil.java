package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services' availability check (not served by any registry here). It
 * answers from the device's Play services package: missing, disabled, older than the version that
 * the app's manifest requires (meta-data com.google.android.gms.version), or available.
 */
public class GooglePlayServicesUtil {

	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo services;
		try {
			services = packageManager.getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
		// Unlike Play services, this stub checks no package signature, so it never returns
		// SERVICE_INVALID.
		if (services.applicationInfo != null && !services.applicationInfo.enabled) {
			return ConnectionResult.SERVICE_DISABLED;
		}
		if (services.getLongVersionCode() < requiredVersion(context)) {
			return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
		}
		return ConnectionResult.SUCCESS;
	}

	private static int requiredVersion(Context context) {
		try {
			ApplicationInfo app = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (app.metaData == null || !app.metaData.containsKey(GOOGLE_PLAY_SERVICES_PACKAGE + ".version")) {
				throw new IllegalStateException("The manifest lacks the meta-data " + GOOGLE_PLAY_SERVICES_PACKAGE
						+ ".version = @integer/google_play_services_version");
			}
			return app.metaData.getInt(GOOGLE_PLAY_SERVICES_PACKAGE + ".version");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
