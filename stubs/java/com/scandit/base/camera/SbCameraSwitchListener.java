package com.scandit.base.camera;

/**
 * Stand-in for the outside scanner base library (not served by any registry): told when the
 * picker starts and ends starting a camera or switching between the cameras.
 */
public interface SbCameraSwitchListener {
	void onCameraSwitchStart();

	void onCameraSwitchEnd();
}
