/*
 * Declares what a barcode picker offers: starting, pausing and stopping scanning, switches for
 * each symbology, camera facing, torch and zoom control, and access to preview frames and the
 * overlay drawn on top. It holds no state itself. Results reach callers either from processImage
 * directly or through the listeners registered on the overlay that getOverlayView returns.
 */
package com.zenberix.scanditsdk.interfaces;

import com.zenberix.scanditsdk.requirements.ScanditSDKScanRequirement;

import java.util.HashMap;

/**
 * A barcode picker: the camera preview, the recognition of its frames and the overlay on top.
 */
public interface ScanditSDK {

	/** How far the codes to scan are from the camera. */
	enum WorkingRange {
		STANDARD_RANGE, LONG_RANGE
	}

	boolean hasForwardFacingCamera();

	ScanditSDKOverlay getOverlayView();

	/**
	 * The listener is handed frames with the luminance plane first, the same layout that
	 * processImage takes.
	 */
	void setCaptureListener(ScanditSDKCaptureListener listener);

	void reset();

	/** Decodes one frame (luminance plane first): each code found, its data mapped to its symbology. */
	HashMap<String, String> processImage(byte[] imageData, int width, int height);

	byte[] getCameraPreviewImageOfFirstBarcodeRecognition();

	byte[] getMostRecentCameraPreviewImage();

	int getCameraPreviewImageWidth();

	int getCameraPreviewImageHeight();

	boolean isScanning();

	void startScanning();

	/**
	 * While a requirement is set, ScanditSDKOnScanListener instances on the overlay receive each
	 * scan's codes together.
	 */
	void startScanning(ScanditSDKScanRequirement scanRequirement);

	void stopScanning();

	void resumeScanning();

	void pauseScanning();

	void setScanningHotSpot(float x, float y);

	void setScanningHotSpotHeight(float height);

	void ignorePreviewAspectRatio();

	void set1DScanningEnabled(boolean enabled);

	void set2DScanningEnabled(boolean enabled);

	void setEan13AndUpc12Enabled(boolean enabled);

	void setEan8Enabled(boolean enabled);

	void setUpceEnabled(boolean enabled);

	void setCode39Enabled(boolean enabled);

	void setCode93Enabled(boolean enabled);

	void setCode128Enabled(boolean enabled);

	void setItfEnabled(boolean enabled);

	void setQrEnabled(boolean enabled);

	void setDataMatrixEnabled(boolean enabled);

	void setPdf417Enabled(boolean enabled);

	void setMsiPlesseyEnabled(boolean enabled);

	void setMsiPlesseyChecksumType(int type);

	void setGS1DataBarEnabled(boolean enabled);

	void setGS1DataBarExpandedEnabled(boolean enabled);

	void setCodabarEnabled(boolean enabled);

	void setInverseRecognitionEnabled(boolean enabled);

	void setMicroDataMatrixEnabled(boolean enabled);

	void force2dRecognition(boolean force);

	void restrictActiveScanningArea(boolean restrict);

	void switchTorchOn(boolean isChecked);

	boolean supportsCameraFacing(int facing);

	boolean changeCameraFacing(int facing);

	boolean switchCameraFacing();

	int getCameraFacingDirection();

	void setWorkingRange(WorkingRange range);

	/**
	 * Two overloads: one takes a percentage as a float, the other an int.
	 */
	void setZoom(float zoomPercentage);

	void setZoom(int zoom);

	/**
	 * Properties are keyed by name; getProperty reads back under the same names that setProperty
	 * takes.
	 */
	void setProperty(String propertyName, Object propertyValue);

	Object getProperty(String propertyName);
}
