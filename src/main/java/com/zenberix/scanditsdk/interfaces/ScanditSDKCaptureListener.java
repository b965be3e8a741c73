package com.zenberix.scanditsdk.interfaces;

/**
 * Handed each camera frame that the picker receives (luminance plane first, as the camera gives it).
 */
public interface ScanditSDKCaptureListener {

	/**
	 * width and height give the frame's size; its first width × height bytes are the luminance
	 * plane.
	 */
	void didCaptureImage(byte[] data, int width, int height);
}
