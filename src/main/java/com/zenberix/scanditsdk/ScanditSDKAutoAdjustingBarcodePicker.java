/*
 * Wraps a barcode picker view and forwards every ScanditSDK call to it. The constructor calls
 * canRunPortraitPicker. If it returns true, it builds a ScanditSDKBarcodePicker. Otherwise it
 * locks the activity to landscape and builds a LegacyPortraitScanditSDKBarcodePicker. Either way
 * the chosen picker is added as a child that fills this layout, so callers place one view no
 * matter which one was picked. Every overridden method delegates directly to that picker in mCore,
 * while the static cleanup acts on ScanditSDKGlobals rather than on any picker.
 */
package com.zenberix.scanditsdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.interfaces.ScanditSDK;
import com.zenberix.scanditsdk.interfaces.ScanditSDKCaptureListener;
import com.zenberix.scanditsdk.interfaces.ScanditSDKOverlay;
import com.zenberix.scanditsdk.requirements.ScanditSDKScanRequirement;

import java.util.HashMap;

public class ScanditSDKAutoAdjustingBarcodePicker extends RelativeLayout implements
		ScanditSDK
{
	/**
	 * Values for the cameraFacing constructor argument and the facing methods below; the
	 * constructor passes cameraFacing unchanged to whichever picker it builds.
	 */
	public final static int CAMERA_FACING_BACK = 0;
	public final static int CAMERA_FACING_FRONT = 1;

	/**
	 * The picker every interface method delegates to, set in the constructor; it must be a
	 * RelativeLayout as well as a ScanditSDK, since the constructor casts it to add it as a child
	 * view.
	 */
	ScanditSDK mCore = null;

	/**
	 * Static so callers can learn which picker the constructor will build before creating one; it
	 * only forwards to ScanditSDKBarcodePicker.
	 */
	public static boolean canRunPortraitPicker() {
		return ScanditSDKBarcodePicker.canRunPortraitPicker();
	}

	public ScanditSDKAutoAdjustingBarcodePicker(Activity activity,
			String appKey, int cameraFacing)
	{
		super(activity);

		// The choice is made once per instance; the legacy branch also changes the requested
		// orientation of the caller's activity, and nothing in this class sets it back.
		if (ScanditSDKAutoAdjustingBarcodePicker.canRunPortraitPicker()) {
			mCore = new ScanditSDKBarcodePicker(activity, appKey, cameraFacing);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mCore = new LegacyPortraitScanditSDKBarcodePicker(activity, appKey, cameraFacing);
		}

		// Added with FILL_PARENT in both directions, so the picker takes this wrapper's full size
		// and the wrapper's own layout decides where it appears.
		RelativeLayout coreLayout = (RelativeLayout)mCore;
		addView(coreLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	public boolean hasForwardFacingCamera() {
		return mCore.hasForwardFacingCamera();
	}

	@Override
	public ScanditSDKOverlay getOverlayView() {
		return mCore.getOverlayView();
	}

	@Override
	public void setCaptureListener(ScanditSDKCaptureListener listener) {
		mCore.setCaptureListener(listener);
	}

	@Override
	public void reset() {
		mCore.reset();
	}

	/**
	 * Static, so it acts on the shared ScanditSDKGlobals instance and not on mCore of this or any
	 * other picker.
	 */
	public static void cleanup()
	{
		ScanditSDKGlobals.deleteInstance();
	}

	@Override
	public HashMap<String, String> processImage(byte[] imageData, int width, int height) {
		return mCore.processImage(imageData, width, height);
	}

	@Override
	public byte[] getCameraPreviewImageOfFirstBarcodeRecognition() {
		return mCore.getCameraPreviewImageOfFirstBarcodeRecognition();
	}

	@Override
	public byte[] getMostRecentCameraPreviewImage() {
		return mCore.getMostRecentCameraPreviewImage();
	}

	@Override
	public int getCameraPreviewImageWidth() {
		return mCore.getCameraPreviewImageWidth();
	}

	@Override
	public int getCameraPreviewImageHeight() {
		return mCore.getCameraPreviewImageHeight();
	}

	@Override
	public boolean isScanning() {
		return mCore.isScanning();
	}

	@Override
	public void startScanning(){
		mCore.startScanning();
	}

	@Override
	public void startScanning(ScanditSDKScanRequirement scanRequirement){
		mCore.startScanning(scanRequirement);
	}

	@Override
	public void stopScanning(){
		mCore.stopScanning();
	}

	@Override
	public void resumeScanning(){
		mCore.resumeScanning();
	}

	@Override
	public void pauseScanning()
	{
		mCore.pauseScanning();
	}

	@Override
	public void setScanningHotSpot(float x, float y) {
		mCore.setScanningHotSpot(x,y);

	}

	@Override
	public void setScanningHotSpotHeight(float height) {
		mCore.setScanningHotSpotHeight(height);
	}

	@Override
	public void ignorePreviewAspectRatio() {
		mCore.ignorePreviewAspectRatio();
	}

	@Override
	public void set1DScanningEnabled (boolean enabled) {
		mCore.set1DScanningEnabled(enabled);
	}
	@Override
	public void set2DScanningEnabled (boolean enabled) {
		mCore.set2DScanningEnabled(enabled);
	}
	@Override
	public void setEan13AndUpc12Enabled (boolean enabled) {
		mCore.setEan13AndUpc12Enabled(enabled);
	}
	@Override
	public void setEan8Enabled (boolean enabled) {
		mCore.setEan8Enabled(enabled);
	}
	@Override
	public void setUpceEnabled (boolean enabled) {
		mCore.setUpceEnabled(enabled);
	}
	@Override
	public void setCode39Enabled (boolean enabled) {
		mCore.setCode39Enabled(enabled);
	}
	@Override
	public void setCode93Enabled (boolean enabled) {
		mCore.setCode93Enabled(enabled);
	}
	@Override
	public void setCode128Enabled (boolean enabled) {
		mCore.setCode128Enabled(enabled);
	}
	@Override
	public void setItfEnabled (boolean enabled) {
		mCore.setItfEnabled(enabled);
	}
	@Override
	public void setQrEnabled (boolean enabled) {
		mCore.setQrEnabled(enabled);
	}
	@Override
	public void setDataMatrixEnabled (boolean enabled) {
		mCore.setDataMatrixEnabled(enabled);
	}
	@Override
	public void setPdf417Enabled (boolean enabled) {
		mCore.setPdf417Enabled(enabled);
	}
	@Override
	public void setMsiPlesseyEnabled (boolean enabled) {
		mCore.setMsiPlesseyEnabled(enabled);
	}

	@Override
	public void setMsiPlesseyChecksumType (int type) {
		mCore.setMsiPlesseyChecksumType(type);
	}

	@Override
	public void setGS1DataBarEnabled (boolean enabled) {
		mCore.setGS1DataBarEnabled(enabled);
	}
	@Override
	public void setGS1DataBarExpandedEnabled (boolean enabled) {
		mCore.setGS1DataBarExpandedEnabled(enabled);
	}
	@Override
	public void setCodabarEnabled (boolean enabled) {
		mCore.setCodabarEnabled(enabled);
	}
	@Override
	public void setInverseRecognitionEnabled (boolean enabled) {
		mCore.setInverseRecognitionEnabled(enabled);
	}
	@Override
	public void setMicroDataMatrixEnabled (boolean enabled) {
		mCore.setMicroDataMatrixEnabled(enabled);
	}

	@Override
	public void force2dRecognition(boolean force)
	{
		mCore.force2dRecognition(force);
	}
	/**
	 * Restricts the active scanning area.
	 * @param restrict	true iff the active scanning area should be limited
	 */
	@Override
	public void restrictActiveScanningArea(boolean restrict) {
		mCore.restrictActiveScanningArea(restrict);
	}

	@Override
	public void switchTorchOn(boolean isChecked)
	{
		mCore.switchTorchOn(isChecked);
	}

	@Override
	public boolean supportsCameraFacing(int facing)
	{
		// Expects CAMERA_FACING_BACK or CAMERA_FACING_FRONT, as do changeCameraFacing and the
		// value returned by getCameraFacingDirection.
		return mCore.supportsCameraFacing(facing);
	}

	@Override
	public boolean changeCameraFacing(int facing)
	{
		return mCore.changeCameraFacing(facing);
	}

	@Override
	public boolean switchCameraFacing()
	{
		return mCore.switchCameraFacing();
	}

	@Override
	public int getCameraFacingDirection()
	{
		return mCore.getCameraFacingDirection();
	}

	@Override
	public void setWorkingRange(WorkingRange range)
	{
		mCore.setWorkingRange(range);
	}

	@Override
	public void setZoom(float zoomPercentage) {
		mCore.setZoom(zoomPercentage);
	}

	@Override
	public void setZoom(int zoom) {
		mCore.setZoom(zoom);
	}

	@Override
	public void setProperty(String propertyName, Object propertyValue)
	{
		mCore.setProperty(propertyName, propertyValue);
	}

	@Override
	public Object getProperty(String propertyName)
	{
		return mCore.getProperty(propertyName);
	}

}
