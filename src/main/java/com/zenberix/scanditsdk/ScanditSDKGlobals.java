/*
 * Holds one shared set of scanner settings per process, built by the first getInstance call and
 * kept until deleteInstance drops it. The settings are plain fields behind getters and setters,
 * read by the pickers, the recognition side and the GUI; the search bar, for one, takes its hint
 * and keyboard type from here. The viewfinder size is kept twice, once for portrait and once for
 * landscape, and the portrait flag fixed at construction decides which pair the plain getters
 * return. Button and banner images load lazily: a getter that finds its field null looks up a raw
 * resource by name and keeps what it decodes, so a bitmap set through a setter is used instead.
 */
package com.zenberix.scanditsdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;

import com.scandit.base.geometry.SbRectangle;
import com.zenberix.scanditsdk.requirements.ScanditSDKScanRequirement;

/**
 * The scanner's per-process settings, shared by the pickers, the recognition processor and the
 * GUI. Images that no one set are loaded from the app's raw resources, looked up by name.
 */
public class ScanditSDKGlobals {

	/**
	 * Singleton slot; getInstance and deleteInstance are synchronized on the class, so two threads
	 * cannot build two instances at once.
	 */
	private static ScanditSDKGlobals sInstance;

	/**
	 * The application context rather than the one handed to getInstance, so the process-wide
	 * instance does not hold on to an activity; getBeepResource reads resources through it.
	 */
	private final Context mContext;

	// Viewfinder: fractions of the view in portrait and in landscape, colours from 0 to 1, dp.
	private float mViewfinderWidth = 0.8f;
	private float mViewfinderHeight = 0.4f;
	/**
	 * Landscape defaults to a box of 0.6 by 0.4 of the view, against 0.8 by 0.4 in portrait.
	 */
	private float mViewfinderLandscapeWidth = 0.6f;
	private float mViewfinderLandscapeHeight = 0.4f;
	private float mViewfinderRed = 1f, mViewfinderGreen = 1f, mViewfinderBlue = 1f;
	/**
	 * The colour used once a code is recognised; by default full green with a little blue and no
	 * red.
	 */
	private float mViewfinderRecognizedRed = 0f, mViewfinderRecognizedGreen = 0.8f, mViewfinderRecognizedBlue = 0.2f;
	private int mViewfinderLineWidth = 2;
	private int mViewfinderCornerRadius = 4;
	private boolean mDrawViewfinder = true;

	// Where codes are looked for: the hot spot's centre and the active band's height, fractions.
	private float mScanningHotSpotX = 0.5f;
	private float mScanningHotSpotY = 0.5f;
	private float mScanningHotSpotHeight = 0.25f;

	/**
	 * Both buttons start with the same rectangle, and each setter stores the object it is given.
	 */
	private SbRectangle mTorchButtonRect = new SbRectangle(0.05f, 0.01f, 67, 33);
	private SbRectangle mCameraSwitchButtonRect = new SbRectangle(0.05f, 0.01f, 67, 33);
	/**
	 * Null means not yet loaded or set to null; the matching getter then falls back to the raw
	 * resource.
	 */
	private Bitmap mTorchOnImage, mTorchOnImagePressed, mTorchOffImage, mTorchOffImagePressed;
	private Bitmap mCameraSwitchImage, mCameraSwitchImagePressed;
	private Bitmap mBannerImage;
	/** 0 never, 1 on tablets, 2 always. */
	private int mCameraSwitchVisibility = 0;

	private String mSearchBarPlaceholder = "Enter the barcode";
	/**
	 * An android.text.InputType value, which the search bar passes to its text field's
	 * setInputType.
	 */
	private int mSearchBarKeyboardType = InputType.TYPE_CLASS_TEXT;
	private String mInitialScanScreenState, mBarcodePresenceDetected, mBarcodeDecodingInProgress;

	/** 0 none, 1 mod 10, 2 mod 11, 3 mod 10 twice, 4 mod 11 and mod 10. */
	private int mMsiPlesseyChecksumType = 1;
	private boolean mLegacy = false;
	/**
	 * Fixed when the instance is made; no method here changes it later.
	 */
	private boolean mInPortraitMode = true;
	private int mPreviewRotation = 90;
	private ScanditSDKScanRequirement mScanRequirement;
	private boolean mUsingMultiScan = false;
	private boolean mBeepEnabled = true;
	private boolean mVibrateEnabled = true;
	private boolean mTorchEnabled = true;
	private int mLogoXOffset, mLogoYOffset, mLogoXLandscapeOffset, mLogoYLandscapeOffset;

	private ScanditSDKGlobals(Context context) {
		mContext = context.getApplicationContext();
		// Any orientation other than landscape, undefined or square included, counts as portrait.
		mInPortraitMode = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Only the call that builds the instance uses its context; later calls return the existing
	 * instance and ignore their argument.
	 */
	public static synchronized ScanditSDKGlobals getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ScanditSDKGlobals(context);
		}
		return sInstance;
	}

	/**
	 * The next getInstance then builds a new instance, with every setting back at its default and
	 * no image cached.
	 */
	public static synchronized void deleteInstance() {
		sInstance = null;
	}

	/**
	 * getIdentifier gives 0 when the app has no raw resource of that name, and then null is
	 * returned without decoding; a resource that does not decode as an image also yields null from
	 * BitmapFactory.
	 */
	private Bitmap raw(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
	}

	// ---- viewfinder

	public void setViewfinderDimension(float widthPercent, float heightPercent) {
		// Uses the same fractions for portrait and landscape.
		setViewfinderDimension(widthPercent, heightPercent, widthPercent, heightPercent);
	}

	public void setViewfinderDimension(float widthPercent, float heightPercent, float widthLandscapePercent,
			float heightLandscapePercent) {
		mViewfinderWidth = widthPercent;
		mViewfinderHeight = heightPercent;
		mViewfinderLandscapeWidth = widthLandscapePercent;
		mViewfinderLandscapeHeight = heightLandscapePercent;
	}

	/**
	 * Answers for the orientation recorded at construction, whereas getViewfinderWidthForView
	 * decides from the shape of the view it is given.
	 */
	public float getViewfinderWidth() {
		return mInPortraitMode ? mViewfinderWidth : mViewfinderLandscapeWidth;
	}

	public float getViewfinderHeight() {
		return mInPortraitMode ? mViewfinderHeight : mViewfinderLandscapeHeight;
	}

	/** The viewfinder's width in pixels in a view of that size (portrait when it is taller than wide). */
	public int getViewfinderWidthForView(int width, int height) {
		// A square view counts as portrait. With the defaults a 1080 by 1920 view gives (int)(1080
		// * 0.8) = 864, and a 1920 by 1080 view gives (int)(1920 * 0.6) = 1152; the cast drops any
		// fraction.
		return (int) (width * (height >= width ? mViewfinderWidth : mViewfinderLandscapeWidth));
	}

	public int getViewfinderHeightForView(int width, int height) {
		// Same rule as the width: a 1080 by 1920 view gives (int)(1920 * 0.4) = 768 pixels.
		return (int) (height * (height >= width ? mViewfinderHeight : mViewfinderLandscapeHeight));
	}

	public void setViewfinderColor(float r, float g, float b) {
		mViewfinderRed = r;
		mViewfinderGreen = g;
		mViewfinderBlue = b;
	}

	public void setViewfinderRecognizedColor(float r, float g, float b) {
		mViewfinderRecognizedRed = r;
		mViewfinderRecognizedGreen = g;
		mViewfinderRecognizedBlue = b;
	}

	public float getViewfinderRed() {
		return mViewfinderRed;
	}

	public float getViewfinderGreen() {
		return mViewfinderGreen;
	}

	public float getViewfinderBlue() {
		return mViewfinderBlue;
	}

	public float getViewfinderRecognizedRed() {
		return mViewfinderRecognizedRed;
	}

	public float getViewfinderRecognizedGreen() {
		return mViewfinderRecognizedGreen;
	}

	public float getViewfinderRecognizedBlue() {
		return mViewfinderRecognizedBlue;
	}

	public int getViewfinderLineWidth() {
		return mViewfinderLineWidth;
	}

	public int getViewfinderCornerRadius() {
		return mViewfinderCornerRadius;
	}

	public boolean getDrawViewfinder() {
		return mDrawViewfinder;
	}

	public void setDrawViewfinder(boolean draw) {
		mDrawViewfinder = draw;
	}

	// ---- scanning hot spot

	public float getScanningHotSpotX() {
		return mScanningHotSpotX;
	}

	public float getScanningHotSpotY() {
		return mScanningHotSpotY;
	}

	/**
	 * Stored as given, with no clamping to the range 0 to 1.
	 */
	public void setScanningHotSpot(float x, float y) {
		mScanningHotSpotX = x;
		mScanningHotSpotY = y;
	}

	public float getScanningHotSpotHeight() {
		return mScanningHotSpotHeight;
	}

	public void setScanningHotSpotHeight(float height) {
		mScanningHotSpotHeight = height;
	}

	// ---- torch and camera-switch buttons

	public SbRectangle getTorchButtonRect() {
		return mTorchButtonRect;
	}

	public void setTorchButtonRect(SbRectangle rect) {
		mTorchButtonRect = rect;
	}

	public SbRectangle getCameraSwitchButtonRect() {
		return mCameraSwitchButtonRect;
	}

	public void setCameraSwitchButtonRect(SbRectangle rect) {
		mCameraSwitchButtonRect = rect;
	}

	/**
	 * The first call that finds no image loads and keeps the default; when the resource is missing
	 * the field stays null, so the lookup runs again on the next call.
	 */
	public Bitmap getTorchOnImage(Context context) {
		if (mTorchOnImage == null) {
			mTorchOnImage = raw(context, "flashlight_turn_on_icon");
		}
		return mTorchOnImage;
	}

	/**
	 * Passing null makes the next getTorchOnImage fall back to the raw resource.
	 */
	public void setTorchOnImage(Bitmap image) {
		mTorchOnImage = image;
	}

	public Bitmap getTorchOnImagePressed(Context context) {
		if (mTorchOnImagePressed == null) {
			mTorchOnImagePressed = raw(context, "flashlight_turn_on_icon_pressed");
		}
		return mTorchOnImagePressed;
	}

	public void setTorchOnImagePressed(Bitmap image) {
		mTorchOnImagePressed = image;
	}

	public Bitmap getTorchOffImage(Context context) {
		if (mTorchOffImage == null) {
			mTorchOffImage = raw(context, "flashlight_turn_off_icon");
		}
		return mTorchOffImage;
	}

	public void setTorchOffImage(Bitmap image) {
		mTorchOffImage = image;
	}

	public Bitmap getTorchOffImagePressed(Context context) {
		if (mTorchOffImagePressed == null) {
			mTorchOffImagePressed = raw(context, "flashlight_turn_off_icon_pressed");
		}
		return mTorchOffImagePressed;
	}

	public void setTorchOffImagePressed(Bitmap image) {
		mTorchOffImagePressed = image;
	}

	/**
	 * Same lazy lookup as the torch images, under the camera-swap resource names.
	 */
	public Bitmap getCameraSwitchImage(Context context) {
		if (mCameraSwitchImage == null) {
			mCameraSwitchImage = raw(context, "camera_swap_icon");
		}
		return mCameraSwitchImage;
	}

	public void setCameraSwitchImage(Bitmap image) {
		mCameraSwitchImage = image;
	}

	public Bitmap getCameraSwitchImagePressed(Context context) {
		if (mCameraSwitchImagePressed == null) {
			mCameraSwitchImagePressed = raw(context, "camera_swap_icon_pressed");
		}
		return mCameraSwitchImagePressed;
	}

	public void setCameraSwitchImagePressed(Bitmap image) {
		mCameraSwitchImagePressed = image;
	}

	public int getCameraSwitchVisibility() {
		return mCameraSwitchVisibility;
	}

	public void setCameraSwitchVisibility(int visibility) {
		mCameraSwitchVisibility = visibility;
	}

	// ---- banner, beep and search bar

	/** The "powered by" banner, to be drawn at that size. */
	public Bitmap getBannerImage(Context context, int width, int height) {
		// Loaded once from the raw resource and kept; with no setter it changes only when a new
		// instance is built.
		if (mBannerImage == null) {
			mBannerImage = raw(context, "poweredby2x");
		}
		return mBannerImage;
	}

	/** The beep's raw resource in the app, 0 when it has none. */
	public int getBeepResource() {
		// Uses the stored application context, so it needs no context argument.
		return mContext.getResources().getIdentifier("beep", "raw", mContext.getPackageName());
	}

	/** The search button's icon. */
	public Bitmap getSearchIcon(Context context) {
		// Unlike the button images, decoded anew on every call and never kept.
		return raw(context, "ic_btn_search");
	}

	public String getSearchBarPlaceholder() {
		return mSearchBarPlaceholder;
	}

	public void setSearchBarPlaceholder(String text) {
		mSearchBarPlaceholder = text;
	}

	public int getSearchBarKeyboardType() {
		return mSearchBarKeyboardType;
	}

	public void setSearchBarKeyboardType(int keyboardType) {
		mSearchBarKeyboardType = keyboardType;
	}

	public void setInitialScanScreenState(String text) {
		mInitialScanScreenState = text;
	}

	public void setBarcodePresenceDetected(String text) {
		mBarcodePresenceDetected = text;
	}

	public void setBarcodeDecodingInProgress(String text) {
		mBarcodeDecodingInProgress = text;
	}

	// ---- recognition and layout

	public int getMsiPlesseyChecksumType() {
		return mMsiPlesseyChecksumType;
	}

	/**
	 * Stored as given; the codes are the ones listed on the field.
	 */
	public void setMsiPlesseyChecksumType(int type) {
		mMsiPlesseyChecksumType = type;
	}

	public boolean isLegacy() {
		return mLegacy;
	}

	public void setLegacy(boolean legacy) {
		mLegacy = legacy;
	}

	public boolean isInPortraitMode() {
		return mInPortraitMode;
	}

	/** Degrees that the camera's image is turned by on the screen: 0, 90, 180 or 270. */
	public int getPreviewRotation() {
		return mPreviewRotation;
	}

	public void setPreviewRotation(int degrees) {
		mPreviewRotation = degrees;
	}

	public ScanditSDKScanRequirement getScanRequirement() {
		return mScanRequirement;
	}

	/**
	 * Null until a requirement is set.
	 */
	public void setScanRequirement(ScanditSDKScanRequirement requirement) {
		mScanRequirement = requirement;
	}

	public boolean isUsingMultiScan() {
		return mUsingMultiScan;
	}

	public boolean isBeepEnabled() {
		return mBeepEnabled;
	}

	public void setBeepEnabled(boolean enabled) {
		mBeepEnabled = enabled;
	}

	public boolean isVibrateEnabled() {
		return mVibrateEnabled;
	}

	public void setVibrateEnabled(boolean enabled) {
		mVibrateEnabled = enabled;
	}

	public boolean isTorchEnabled() {
		return mTorchEnabled;
	}

	public void setTorchEnabled(boolean enabled) {
		mTorchEnabled = enabled;
	}

	// ---- logo offsets

	public int getLogoXOffset() {
		return mLogoXOffset;
	}

	public void setLogoXOffset(int offset) {
		mLogoXOffset = offset;
	}

	public int getLogoYOffset() {
		return mLogoYOffset;
	}

	public void setLogoYOffset(int offset) {
		mLogoYOffset = offset;
	}

	/**
	 * The landscape offsets are kept apart from the portrait pair; the overlay's setLogoOffsets
	 * takes all four together.
	 */
	public int getLogoXLandscapeOffset() {
		return mLogoXLandscapeOffset;
	}

	public void setLogoXLandscapeOffset(int offset) {
		mLogoXLandscapeOffset = offset;
	}

	public int getLogoYLandscapeOffset() {
		return mLogoYLandscapeOffset;
	}

	public void setLogoYLandscapeOffset(int offset) {
		mLogoYLandscapeOffset = offset;
	}
}
