package com.seltarix.myCoop;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: a Cordova activity that loads the launch URL that res/xml/config.xml names.
 */
public class MyCoop extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate must run first, since it reads config.xml and sets launchUrl.
		loadUrl(launchUrl);
	}
}
