/*
 * Declares what callers can change on a picker's overlay: which bars show, the viewfinder's size
 * and colours, the texts and button captions for each scan state, the images and positions of the
 * torch and camera-switch buttons, and beep and vibration. Two kinds of listener can be
 * registered: ScanditSDKListener for single scans and manual searches, and
 * ScanditSDKOnScanListener for all codes of a scan made under a requirement.
 */
package com.zenberix.scanditsdk.interfaces;

import android.graphics.Bitmap;

/**
 * The GUI drawn over the camera preview: the viewfinder, the torch and camera-switch buttons, the
 * search bar, the scan feedback and the listeners that receive the scans.
 */
public interface ScanditSDKOverlay {

	void showSearchBar(boolean show);

	void showTitleBar(boolean show);

	void showToolBar(boolean show);

	void resetGUI();

	void showMostLikelyBarcodeUIElement(boolean enabled);

	void setInfoBannerY(float y);

	void setLogoOffsets(int xOffset, int yOffset, int landscapeXOffset, int landscapeYOffset);

	void setViewfinderDimension(float widthPercent, float heightPercent);

	/**
	 * The four-argument form takes separate landscape fractions, matching the portrait and
	 * landscape pairs that ScanditSDKGlobals stores.
	 */
	void setViewfinderDimension(float widthPercent, float heightPercent, float widthLandscapePercent,
			float heightLandscapePercent);

	void drawViewfinder(boolean view);

	void drawViewfinderTextHook(boolean enabled);

	void setTextForMostLikelyBarcodeUIElement(String text);

	void setTextForInitialScanScreenState(String text);

	void setTextForBarcodePresenceDetected(String text);

	void setTextForBarcodeDecodingInProgress(String text);

	void setTextIfNoBarcodeWasRecognized(String text);

	void setTextToSuggestManualEntry(String text);

	void setTitleMessage(String text);

	void setLeftButtonCaption(String caption);

	void setLeftButtonCaptionWhenKeypadVisible(String caption);

	void setRightButtonCaption(String caption);

	void setRightButtonCaptionWhenKeypadVisible(String caption);

	void setSearchBarPlaceholderText(String text);

	void setSearchBarKeyboardType(int keyboardType);

	void setViewfinderColor(float r, float g, float b);

	void setViewfinderDecodedColor(float r, float g, float b);

	void setBeepEnabled(boolean enabled);

	void setVibrateEnabled(boolean enabled);

	void setTorchEnabled(boolean enabled);

	void setTorchOffImage(Bitmap image);

	void setTorchOffImage(Bitmap image, Bitmap pressedImage);

	void setTorchOnImage(Bitmap image);

	void setTorchOnImage(Bitmap image, Bitmap pressedImage);

	void setTorchButtonPosition(float relativeX, float relativeY, int width, int height);

	void setCameraSwitchVisibility(int visibility);

	void setCameraSwitchImage(Bitmap defaultImage, Bitmap onPressImage);

	void setCameraSwitchButtonPosition(float invertedRelativeX, float relativeY, int width, int height);

	/**
	 * A listener added here must be of a public class, as its interface requires; removeListener
	 * and removeAllListenes take listeners back off.
	 */
	void addListener(ScanditSDKListener listener);

	void removeListener(ScanditSDKListener listener);

	void removeAllListenes();

	/**
	 * Overload for listeners that receive every code of a scan at once; removeListener has the
	 * same pair of overloads.
	 */
	void addListener(ScanditSDKOnScanListener listener);

	void removeListener(ScanditSDKOnScanListener listener);
}
