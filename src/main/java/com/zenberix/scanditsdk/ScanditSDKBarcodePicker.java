/*
 * The picker opens the camera on the requested side and shows its preview in a SurfaceView sized
 * to the camera's aspect ratio. It hands each preview frame to a recognition processor, which
 * fills the shared scan state that the overlay then reads to show progress and report codes.
 * startScanning must come first: it resets the state, opens the camera and sets mScanning, and
 * frames are dropped while the picker is stopped or paused. Symbology, active-area, inverse and
 * forced-2D switches go straight to the reader from the factory. The legacy flag, hot spot, scan
 * requirement and preview rotation live in ScanditSDKGlobals. Zoom and working range are held in
 * fields and applied to the camera's parameters on each change and on every open.
 */
package com.zenberix.scanditsdk;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.scandit.base.camera.SbCameraSwitchListener;
import com.scandit.base.camera.SbTorchSwitchListener;
import com.zenberix.scanditsdk.gui.ScanditSDKOverlayView;
import com.zenberix.scanditsdk.interfaces.ScanditSDK;
import com.zenberix.scanditsdk.interfaces.ScanditSDKCaptureListener;
import com.zenberix.scanditsdk.interfaces.ScanditSDKOverlay;
import com.zenberix.scanditsdk.requirements.ScanditSDKScanRequirement;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The portrait barcode picker: the camera's preview, each frame recognised by the shared reader,
 * and the overlay on top that shows the scan state and reports the codes.
 */
public class ScanditSDKBarcodePicker extends RelativeLayout implements ScanditSDK, Camera.PreviewCallback,
		SurfaceHolder.Callback {

	private static final long VIBRATE_TIME = 300;
	/**
	 * Groups behind set1DScanningEnabled and set2DScanningEnabled; each format is switched on or
	 * off one by one through enable().
	 */
	private static final Set<BarcodeFormat> ONE_D = EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.UPC_A,
			BarcodeFormat.EAN_8, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
			BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.RSS_14,
			BarcodeFormat.RSS_EXPANDED);
	private static final Set<BarcodeFormat> TWO_D =
			EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417);

	/** Kept as the app gave it. */
	private final String mAppKey;
	private final SurfaceView mPreview;
	private final ScanditSDKOverlayView mOverlay;
	/**
	 * Filled by mProcessor on each frame and read by the overlay; cleared by startScanning and
	 * reset().
	 */
	private final ScanditSDKScanState mScanState = new ScanditSDKScanState();
	/**
	 * Comes from a factory subscription; onDetachedFromWindow unsubscribes, so each picker makes
	 * one subscribe and one unsubscribe call.
	 */
	private final ScanditSDKBarcodeReader mReader;
	private final ScanditSDKRecognitionProcessor mProcessor;
	private final List<SbTorchSwitchListener> mTorchListeners = new ArrayList<SbTorchSwitchListener>();
	private final List<SbCameraSwitchListener> mCameraListeners = new ArrayList<SbCameraSwitchListener>();
	private final HashMap<String, Object> mProperties = new HashMap<String, Object>();

	private Camera mCamera;
	private int mCameraFacing;
	/**
	 * Zero until a camera opens; layoutPreview does nothing while they are zero, and frames and
	 * processImage callers take their size from them.
	 */
	private int mPreviewWidth, mPreviewHeight;
	/**
	 * Scanning needs both: mScanning is set by startScanning and stopScanning, mPaused by
	 * pauseScanning and resumeScanning.
	 */
	private boolean mScanning, mPaused;
	private boolean mTorchBeingSet, mCameraBeingStarted;
	private boolean mIgnoreAspectRatio;
	private Integer mZoom;
	/**
	 * An explicit mZoom index wins over the percentage; -1 means no percentage was set, so the
	 * camera's zoom is left as it is.
	 */
	private float mZoomPercentage = -1;
	private WorkingRange mWorkingRange = WorkingRange.STANDARD_RANGE;
	private ScanditSDKCaptureListener mCaptureListener;
	/**
	 * The first image is a cloned copy kept until reset(); the most recent one is the array the
	 * callback received, not copied here.
	 */
	private byte[] mFirstRecognitionImage, mMostRecentImage;

	/** The portrait picker needs the camera's display orientation, which Android has since API 8. */
	public static boolean canRunPortraitPicker() {
		// FROYO is API level 8, where Camera.setDisplayOrientation appeared.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public ScanditSDKBarcodePicker(Activity activity, String appKey, int cameraFacing) {
		this(activity, appKey, cameraFacing, false);
	}

	protected ScanditSDKBarcodePicker(Activity activity, String appKey, int cameraFacing, boolean legacy) {
		super(activity);
		mAppKey = appKey;
		mCameraFacing = cameraFacing;
		// openCamera reads this flag back and uses rotation 0 for the legacy picker.
		ScanditSDKGlobals.getInstance(activity).setLegacy(legacy);

		mPreview = new SurfaceView(activity);
		// A camera opened before the surface exists gets its display attached later, in
		// surfaceCreated.
		mPreview.getHolder().addCallback(this);
		addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the preview, so the RelativeLayout draws the overlay on top of it.
		mOverlay = new ScanditSDKOverlayView(activity, this, VIBRATE_TIME);
		addView(mOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mReader = ScanditSDKBarcodeReaderFactory.getInstance().subscribeForReader();
		mProcessor = new ScanditSDKRecognitionProcessor(activity, mReader, mScanState);
	}

	// ---- scanning

	@Override
	public void startScanning() {
		startScanning(null);
	}

	@Override
	public void startScanning(ScanditSDKScanRequirement scanRequirement) {
		// startScanning() passes null here, so any requirement from an earlier call is replaced.
		ScanditSDKGlobals.getInstance(getContext()).setScanRequirement(scanRequirement);
		mScanState.reset();
		mOverlay.loadBeep();
		// Does nothing if a camera is already open or none faces mCameraFacing; mScanning is still
		// set, but with no camera no frames arrive.
		openCamera();
		mScanning = true;
		mPaused = false;
		mOverlay.startIndicator();
	}

	@Override
	public void stopScanning() {
		mScanning = false;
		mOverlay.stopIndicator();
		releaseCamera();
	}

	@Override
	public void pauseScanning() {
		mPaused = true;
	}

	@Override
	public void resumeScanning() {
		mPaused = false;
	}

	@Override
	public boolean isScanning() {
		return mScanning && !mPaused;
	}

	@Override
	public void reset() {
		mScanState.reset();
		mFirstRecognitionImage = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames that arrive while paused are dropped, as are null buffers.
		if (!isScanning() || data == null) {
			return;
		}
		mMostRecentImage = data;
		if (mCaptureListener != null) {
			mCaptureListener.didCaptureImage(data, mPreviewWidth, mPreviewHeight);
		}
		// The last argument tells the processor the front camera is in use, whose image is
		// mirrored.
		mProcessor.performRecognition(data, mPreviewWidth, mPreviewHeight, mOverlay.getWidth(), mOverlay.getHeight(),
				mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);
		// Kept only the first time codes appear after a reset; reset() clears it so the next
		// recognition is captured again.
		if (mFirstRecognitionImage == null && !mScanState.codes.isEmpty()) {
			mFirstRecognitionImage = data.clone();
		}
		mOverlay.didUpdateStatus(mScanState);
	}

	@Override
	public HashMap<String, String> processImage(byte[] imageData, int width, int height) {
		HashMap<String, String> codes = new HashMap<String, String>();
		// width * height is the size of the luminance plane at the start of an NV21 frame, e.g.
		// 640 * 480 = 307200 bytes.
		mReader.processImage(imageData, width * height, width, height);
		for (byte[] result : mReader.fetchResults()) {
			String text = new String(result);
			// Each result reads as data, the ":symbology:" marker, then the name, e.g.
			// "ABC:symbology:QR_CODE" gives key "ABC" and value "QR_CODE". The split is at the
			// last marker, so data holding the marker stays whole. Two results with the same data
			// keep the later symbology. A result without the marker throws
			// StringIndexOutOfBoundsException, since at is -1.
			int at = text.lastIndexOf(":symbology:");
			codes.put(text.substring(0, at), text.substring(at + ":symbology:".length()));
		}
		return codes;
	}

	@Override
	public void setCaptureListener(ScanditSDKCaptureListener listener) {
		mCaptureListener = listener;
	}

	@Override
	public byte[] getCameraPreviewImageOfFirstBarcodeRecognition() {
		return mFirstRecognitionImage;
	}

	@Override
	public byte[] getMostRecentCameraPreviewImage() {
		return mMostRecentImage;
	}

	@Override
	public int getCameraPreviewImageWidth() {
		return mPreviewWidth;
	}

	@Override
	public int getCameraPreviewImageHeight() {
		return mPreviewHeight;
	}

	@Override
	public ScanditSDKOverlay getOverlayView() {
		return mOverlay;
	}

	// ---- the camera

	private int cameraId(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Returns the first camera id whose facing matches, or -1 if no camera does.
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) {
				return id;
			}
		}
		return -1;
	}

	private void openCamera() {
		int id = cameraId(mCameraFacing);
		if (mCamera != null || id < 0) {
			return;
		}
		// Listeners get a start event here, and the finally block always sends the matching end,
		// even when opening fails.
		mCameraBeingStarted = true;
		cameraSwitch(true);
		try {
			mCamera = Camera.open(id);
			ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
			int rotation = globals.isLegacy() ? 0 : displayOrientation(id);
			mCamera.setDisplayOrientation(rotation);
			// Stored so layoutPreview can swap width and height when the preview is turned by 90
			// or 270 degrees.
			globals.setPreviewRotation(rotation);
			// Zoom and focus are set before the preview size is read and the preview started.
			updateParameters();
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mPreviewWidth = size.width;
			mPreviewHeight = size.height;
			// If the surface does not exist yet, surfaceCreated attaches it once it does.
			if (mPreview.getHolder().getSurface() != null && mPreview.getHolder().getSurface().isValid()) {
				mCamera.setPreviewDisplay(mPreview.getHolder());
			}
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
			// Before the view has a size this does nothing; onSizeChanged lays the preview out
			// later.
			layoutPreview(getWidth(), getHeight());
		} catch (Exception e) {
			// Any failure while opening closes the camera again, leaving mCamera null.
			releaseCamera();
		} finally {
			mCameraBeingStarted = false;
			cameraSwitch(false);
		}
	}

	/** Starting a camera is a switch too: the overlay's buttons wait until it ends. */
	private void cameraSwitch(boolean start) {
		for (SbCameraSwitchListener listener : mCameraListeners) {
			if (start) {
				listener.onCameraSwitchStart();
			} else {
				listener.onCameraSwitchEnd();
			}
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The callback is removed first, so this picker gets no more frames from a camera that
			// is being released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** How far the camera's image must turn to stand upright on the display. */
	private int displayOrientation(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
		// Worked example: a back camera mounted at 90 with the display at ROTATION_0 gives (90 - 0
		// + 360) % 360 = 90, and at ROTATION_90 gives 0.
		int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
				: rotation == Surface.ROTATION_270 ? 270 : 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera's image is mirrored, so the angle is taken the other way: mounted
			// at 270 with the display at 0 gives (360 - 270) % 360 = 90.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	private void applyZoomAndRange(Camera.Parameters parameters) {
		if (parameters.isZoomSupported()) {
			// With a maximum zoom of 30, a percentage of 0.5 gives Math.round(15.0) = 15; an
			// explicit index above the maximum is cut down to it.
			int zoom = mZoom != null ? mZoom : mZoomPercentage >= 0 ? Math.round(mZoomPercentage * parameters.getMaxZoom()) : -1;
			if (zoom >= 0) {
				parameters.setZoom(Math.min(zoom, parameters.getMaxZoom()));
			}
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		// LONG_RANGE asks for infinity focus, any other range for continuous focus; a mode the
		// camera does not list is not set.
		String focus = mWorkingRange == WorkingRange.LONG_RANGE ? Camera.Parameters.FOCUS_MODE_INFINITY
				: Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		if (focusModes != null && focusModes.contains(focus)) {
			parameters.setFocusMode(focus);
		}
	}

	private void updateParameters() {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			applyZoomAndRange(parameters);
			mCamera.setParameters(parameters);
		}
	}

	/** The picker is gone: the camera is released and the shared reader may be freed. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping releases the camera before the reader subscription is given up.
		stopScanning();
		ScanditSDKBarcodeReaderFactory.getInstance().unsubscribe();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutPreview(w, h);
	}

	/** Fits the preview into the picker at the camera's aspect ratio, unless that is ignored. */
	private void layoutPreview(int width, int height) {
		if (mPreviewWidth == 0 || width == 0 || height == 0) {
			return;
		}
		int previewW = width, previewH = height;
		if (!mIgnoreAspectRatio) {
			// Worked example: a 640x480 preview turned by 90 gives aspect 480 / 640 = 0.75. In a
			// 1080x1920 view, 1080 / 0.75 = 1440 is not above 1920, so the preview is 1080x1440,
			// centred.
			boolean turned = ScanditSDKGlobals.getInstance(getContext()).getPreviewRotation() % 180 != 0;
			float aspect = turned ? (float) mPreviewHeight / mPreviewWidth : (float) mPreviewWidth / mPreviewHeight;
			if (width / aspect > height) {
				previewW = Math.round(height * aspect);
			} else {
				previewH = Math.round(width / aspect);
			}
		}
		LayoutParams params = new LayoutParams(previewW, previewH);
		params.addRule(CENTER_IN_PARENT);
		mPreview.setLayoutParams(params);
	}

	@Override
	public void ignorePreviewAspectRatio() {
		mIgnoreAspectRatio = true;
		// With the aspect ratio ignored, layoutPreview gives the preview the picker's whole size.
		layoutPreview(getWidth(), getHeight());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public boolean isCameraBeingStarted() {
		return mCameraBeingStarted;
	}

	@Override
	public boolean supportsCameraFacing(int facing) {
		return cameraId(facing) >= 0;
	}

	@Override
	public boolean hasForwardFacingCamera() {
		return supportsCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	@Override
	public int getCameraFacingDirection() {
		return mCameraFacing;
	}

	@Override
	public boolean changeCameraFacing(int facing) {
		// The camera is reopened only if it was open before; an unsupported facing leaves
		// mCameraFacing unchanged.
		boolean supported = supportsCameraFacing(facing), reopen = supported && mCamera != null;
		if (supported) {
			releaseCamera();
			mCameraFacing = facing;
		}
		if (reopen) {
			openCamera();
		} else {
			// Here listeners get an end event with no start event before it.
			cameraSwitch(false);
		}
		return supported;
	}

	@Override
	public boolean switchCameraFacing() {
		// Any facing that is not front switches to front.
		return changeCameraFacing(mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public void addCameraSwitchListener(SbCameraSwitchListener listener) {
		mCameraListeners.add(listener);
	}

	// ---- the torch

	public boolean hasTorch() {
		if (mCamera == null) {
			return false;
		}
		// The parameters must list FLASH_MODE_TORCH; a null list counts as no torch.
		List<String> modes = mCamera.getParameters().getSupportedFlashModes();
		return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public boolean isTorchBeingSet() {
		return mTorchBeingSet;
	}

	public void setTorch(boolean on) {
		// Start and end events are sent even when there is no torch, and then the flash mode is
		// left as it is.
		mTorchBeingSet = true;
		for (SbTorchSwitchListener listener : mTorchListeners) {
			listener.onTorchSwitchStart();
		}
		if (hasTorch()) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(parameters);
		}
		mTorchBeingSet = false;
		for (SbTorchSwitchListener listener : mTorchListeners) {
			listener.onTorchSwitchEnd();
		}
	}

	@Override
	public void switchTorchOn(boolean isChecked) {
		mOverlay.switchTorchOn(isChecked);
	}

	public void addTorchSwitchListener(SbTorchSwitchListener listener) {
		mTorchListeners.add(listener);
	}

	// ---- where and what to recognise

	@Override
	public void setScanningHotSpot(float x, float y) {
		ScanditSDKGlobals.getInstance(getContext()).setScanningHotSpot(x, y);
	}

	@Override
	public void setScanningHotSpotHeight(float height) {
		ScanditSDKGlobals.getInstance(getContext()).setScanningHotSpotHeight(height);
	}

	@Override
	public void restrictActiveScanningArea(boolean restrict) {
		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		// When not restricted, the height passed is 1f, the whole frame, centred on the hot spot's
		// Y.
		mReader.setActiveArea(globals.getScanningHotSpotY(), restrict ? globals.getScanningHotSpotHeight() : 1f);
	}

	private void enable(boolean enabled, BarcodeFormat... formats) {
		for (BarcodeFormat format : formats) {
			mReader.setSymbologyEnabled(format, enabled);
		}
	}

	@Override
	public void set1DScanningEnabled(boolean enabled) {
		enable(enabled, ONE_D.toArray(new BarcodeFormat[0]));
	}

	@Override
	public void set2DScanningEnabled(boolean enabled) {
		enable(enabled, TWO_D.toArray(new BarcodeFormat[0]));
	}

	@Override
	public void setEan13AndUpc12Enabled(boolean enabled) {
		enable(enabled, BarcodeFormat.EAN_13, BarcodeFormat.UPC_A);
	}

	@Override
	public void setEan8Enabled(boolean enabled) {
		enable(enabled, BarcodeFormat.EAN_8);
	}

	@Override
	public void setUpceEnabled(boolean enabled) {
		enable(enabled, BarcodeFormat.UPC_E);
	}

	@Override
	public void setCode39Enabled(boolean enabled) {
		enable(enabled, BarcodeFormat.CODE_39);
	}

	@Override
	public void setCode93Enabled(boolean enabled) {
		enable(enabled, BarcodeFormat.CODE_93);
	}

	@Override
	public void setCode128Enabled(boolean enabled) {
		enable(enabled, BarcodeFormat.CODE_128);
	}

	@Override
	public void setItfEnabled(boolean enabled) {
		enable(enabled, BarcodeFormat.ITF);
	}

	@Override
	public void setQrEnabled(boolean enabled) {
		enable(enabled, BarcodeFormat.QR_CODE);
	}

	@Override
	public void setDataMatrixEnabled(boolean enabled) {
		enable(enabled, BarcodeFormat.DATA_MATRIX);
	}

	@Override
	public void setPdf417Enabled(boolean enabled) {
		enable(enabled, BarcodeFormat.PDF_417);
	}

	/** ZXing reads no MSI Plessey codes, so there is nothing to switch. */
	@Override
	public void setMsiPlesseyEnabled(boolean enabled) {
	}

	@Override
	public void setMsiPlesseyChecksumType(int type) {
		// Only stored in the globals; nothing in this class reads it back.
		ScanditSDKGlobals.getInstance(getContext()).setMsiPlesseyChecksumType(type);
	}

	@Override
	public void setGS1DataBarEnabled(boolean enabled) {
		// GS1 DataBar is ZXing's RSS_14 format, and Expanded is RSS_EXPANDED.
		enable(enabled, BarcodeFormat.RSS_14);
	}

	@Override
	public void setGS1DataBarExpandedEnabled(boolean enabled) {
		enable(enabled, BarcodeFormat.RSS_EXPANDED);
	}

	@Override
	public void setCodabarEnabled(boolean enabled) {
		enable(enabled, BarcodeFormat.CODABAR);
	}

	@Override
	public void setInverseRecognitionEnabled(boolean enabled) {
		mReader.setInverseRecognitionEnabled(enabled);
	}

	/** ZXing's Data Matrix reader reads the small codes too, so this is the Data Matrix switch. */
	@Override
	public void setMicroDataMatrixEnabled(boolean enabled) {
		enable(enabled, BarcodeFormat.DATA_MATRIX);
	}

	@Override
	public void force2dRecognition(boolean force) {
		mReader.setForce2dRecognition(force);
	}

	@Override
	public void setWorkingRange(WorkingRange range) {
		mWorkingRange = range;
		// Applied at once when a camera is open, otherwise on the next openCamera.
		updateParameters();
	}

	@Override
	public void setZoom(float zoomPercentage) {
		mZoomPercentage = zoomPercentage;
		// mZoom is cleared because an explicit index would otherwise win over the percentage.
		mZoom = null;
		updateParameters();
	}

	@Override
	public void setZoom(int zoom) {
		// The percentage is left as it is; it comes back into force only after setZoom(float)
		// clears mZoom.
		mZoom = zoom;
		updateParameters();
	}

	@Override
	public void setProperty(String propertyName, Object propertyValue) {
		// Stored only in this map, for getProperty to return; nothing else in this class reads it.
		mProperties.put(propertyName, propertyValue);
	}

	@Override
	public Object getProperty(String propertyName) {
		return mProperties.get(propertyName);
	}
}
