/*
 * Draws a scanner overlay over a barcode picker's camera view, with torch and camera-switch
 * buttons, an optional top search bar, a barcode indicator and a logo, and turns scan states into
 * user feedback and listener callbacks. Most setters write into the ScanditSDKGlobals instance for
 * this context, and dispatchDraw and didUpdateStatus read those settings back on each frame or
 * update. Each state passed to didUpdateStatus moves the indicator toward the most likely rough
 * code; a new decode vibrates, beeps and posts a message to mHandler, which calls the registered
 * listeners. The picker's torch and camera switch callbacks disable the buttons while a switch
 * runs. A beep plays only after loadBeep has created the player, and detaching releases it until
 * loadBeep runs again.
 */
package com.zenberix.scanditsdk.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.ScanditSDKAutoAdjustingBarcodePicker;
import com.zenberix.scanditsdk.ScanditSDKBarcodePicker;
import com.zenberix.scanditsdk.ScanditSDKCode;
import com.zenberix.scanditsdk.ScanditSDKDiagnostics;
import com.zenberix.scanditsdk.ScanditSDKGlobals;
import com.zenberix.scanditsdk.ScanditSDKRoughCode;
import com.zenberix.scanditsdk.ScanditSDKScanState;
import com.zenberix.scanditsdk.gui.view.ScanditSDKCameraButton;
import com.zenberix.scanditsdk.gui.view.ScanditSDKLogo;
import com.zenberix.scanditsdk.gui.view.ScanditSDKSearchBar;
import com.zenberix.scanditsdk.gui.view.ScanditSDKTorchButton;
import com.zenberix.scanditsdk.interfaces.ScanditSDKListener;
import com.zenberix.scanditsdk.interfaces.ScanditSDKOnScanListener;
import com.zenberix.scanditsdk.interfaces.ScanditSDKOverlay;
import com.scandit.base.camera.SbCameraSwitchListener;
import com.scandit.base.camera.SbTorchSwitchListener;
import com.scandit.base.geometry.SbRectangle;
import com.scandit.base.system.SbDeviceProperties;

import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class ScanditSDKOverlayView extends RelativeLayout implements ScanditSDKOverlay,
        ScanditSDKTorchButton.ScanditSDKTorchButtonListener, ScanditSDKCameraButton.ScanditSDKCameraButtonListener,
        SbTorchSwitchListener, SbCameraSwitchListener {

    /**
     * Null until loadBeep finds a beep resource, and again after detaching; a null player silently
     * skips the beep.
     */
    private MediaPlayer mMediaPlayer = null;

    /**
     * The only message kind mHandler handles; any other value of what is ignored.
     */
    private static final int SEND_CALLBACK = 1;
    public static final int TORCH_MODE_OFF = 1;
    public static final int TORCH_MODE_ON = 2;
    /**
     * Latest decoded data and symbology that didUpdateStatus stored; for MSI the data has its
     * checksum digits already stripped.
     */
    private String mBarcode = "";
    private String mSymbology = "";

    private ScanditSDKSearchBar mSearchBar;

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the view, and
     * listener callbacks run on that thread rather than the scanning thread. The message carries
     * mBarcode, mSymbology and mCodes as they were when it was posted, so a later decode cannot
     * change what an earlier message reports.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With a scan requirement, scan[2] is the copy of the code list taken in
            // didUpdateStatus; otherwise only the data and symbology strings are sent by name
            // through reflection.
            if (msg.what == SEND_CALLBACK) {
                Object[] scan = (Object[]) msg.obj;
                if (ScanditSDKGlobals.getInstance(getContext()).getScanRequirement() != null) {
                    callOnScanOnRegisteredListeners((ArrayList<ScanditSDKCode>) scan[2]);
                }
                else {
                    final String[] params = { (String) scan[0], (String) scan[1] };
                    callMethodOnRegisteredListeners("didScanBarcode", params);
                    ScanditSDKDiagnostics.getInstance().addEvent("scanned barcode",
                        scan[1] + ": " + scan[0]);

                }
            }
        }
    };

    private ScanditSDKLogo mLogo;

    private ScanditSDKBarcodePicker mBarcodePicker;

    /**
     * Stays 0 and mVibrator stays null unless the constructor gets a positive vibrate time, which
     * turns vibration off for the life of the view.
     */
    private long mVibrateTime;
    private Vibrator mVibrator;
    private ScanditSDKTorchButton mTorchButton;

    private ScanditSDKCameraButton mCameraButton;

    private ArrayList<ScanditSDKListener> registeredScanditSDKListeners;
    private ArrayList<ScanditSDKOnScanListener> registeredOnScanListeners;
    private ScanditSDKBarcodeIndicator mBarcodeIndicator;
    /**
     * Holds TORCH_MODE_OFF or TORCH_MODE_ON; it is this view's own record of the torch, changed
     * only by switchTorchOn and onTorchButtonClick, and starts at off.
     */
    private int mTorchMode;

    /**
     * Refreshed only when a scan requirement is set, so without one it keeps its earlier value,
     * which is null until the first such decode.
     */
    private ArrayList<ScanditSDKCode> mCodes;

    public ScanditSDKOverlayView(Context context,
									  ScanditSDKBarcodePicker picker,
									  long vibrateTime) {
        super(context);
        // The picker is kept for torch and camera control and gets this view as a switch listener,
        // so onTorchSwitchStart/End and onCameraSwitchStart/End arrive from it.
        mBarcodePicker = picker;

        mBarcodePicker.addCameraSwitchListener(this);
        mBarcodePicker.addTorchSwitchListener(this);

        // A zero or negative vibrate time never fetches the vibrator service.
        if (vibrateTime > 0) {
        	mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        	mVibrateTime = vibrateTime;
        }

        registeredScanditSDKListeners = new ArrayList<ScanditSDKListener>();
        registeredOnScanListeners = new ArrayList<ScanditSDKOnScanListener>();

        System.gc();

        mLogo = new ScanditSDKLogo();

        // Children are added in order torch button, camera button, full-size indicator, then the
        // background layout, and RelativeLayout draws them in that order, later ones over earlier
        // ones.
        mTorchButton = new ScanditSDKTorchButton(getContext(), this);
        addView(mTorchButton);

        mCameraButton = new ScanditSDKCameraButton(getContext(), this);
        addView(mCameraButton);

        mBarcodeIndicator = new ScanditSDKBarcodeIndicator(getContext());
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mBarcodeIndicator, rParams);

        mTorchMode = TORCH_MODE_OFF;

        // Transparent full-size background layout
        RelativeLayout backgroundLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
        this.addView(backgroundLayout, backgroundParams);
    }

    /**
     * Reads the beep resource id from the shared settings; an id of 0 means none is set, and the
     * current player, if any, is kept.
     */
    public void loadBeep() {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());

        // -- load media player

        final int beepResourceID = globals.getBeepResource();
        if (beepResourceID != 0) {

            // The old player is released before it is replaced, so repeated calls leave one player
            // in use.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            // MediaPlayer.create returns null when it fails, which leaves the beep off without an
            // error.
            mMediaPlayer = MediaPlayer.create(getContext(), beepResourceID);
        }
    }

    /** The scanner view is gone: the beep's player is released, and startScanning loads it again. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    protected int getTorchMode() {
        return mTorchMode;
    }

    public void startIndicator() {
        if (mBarcodeIndicator != null) {
            mBarcodeIndicator.start();
        }
    }

    public void stopIndicator() {
        if (mBarcodeIndicator != null) {
            mBarcodeIndicator.stop();
        }
    }

    /**
     * Acts only on a real change: asking for on while already on, or off while off, does nothing,
     * and the whole call is ignored while the picker is still setting the torch.
     */
    public void switchTorchOn(boolean on) {
    	if (mBarcodePicker.isTorchBeingSet()) {
    		return;
    	}

    	ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        if (mTorchMode == TORCH_MODE_OFF && on) {
            mTorchMode = TORCH_MODE_ON;
            mBarcodePicker.setTorch(true);
            // The button image follows the new mode only when the camera reports a torch; the mode
            // and the setTorch call change regardless.
            if (mTorchButton != null && mBarcodePicker.hasTorch()) {
               	mTorchButton.setImageBitmap(globals.getTorchOnImage(getContext()));
            }
        } else if (mTorchMode == TORCH_MODE_ON && !on) {
            mTorchMode = TORCH_MODE_OFF;
            mBarcodePicker.setTorch(false);
            if (mTorchButton != null && mBarcodePicker.hasTorch()) {
                mTorchButton.setImageBitmap(globals.getTorchOffImage(getContext()));
            }
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void showSearchBar(boolean show) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());

        // The bar is built at most once and never in legacy mode; a second show call keeps the
        // existing bar.
        if(show && mSearchBar == null && !globals.isLegacy()){
            mSearchBar = new ScanditSDKSearchBar(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchClicked();
                }
            });
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Aligned to the top; dispatchDraw pushes the torch and camera buttons down by its
            // height.
            addView(mSearchBar, rParams);

            requestChildFocus(null, null);
        }
        else if(!show && mSearchBar != null)
        {
            removeView(mSearchBar);
            mSearchBar = null;
        }
    }

    /**
     * These overlay options have no effect in this view; the calls are accepted and the values
     * dropped.
     */
    @Override
    public void showTitleBar(boolean show) { }

    @Override
    public void showToolBar(boolean show) { }

    @Override
    public void resetGUI() { }

    @Override
    public void showMostLikelyBarcodeUIElement(boolean enabled) { }

    @Override
    public void setInfoBannerY(float y) { }

    /**
     * Offsets are stored only in the shared settings, separately for portrait and landscape, and
     * are not applied to any child here.
     */
    @Override
	public void setLogoOffsets(int xOffset, int yOffset, int landscapeXOffset,
							   int landscapeYOffset) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setLogoXOffset(xOffset);
		globals.setLogoYOffset(yOffset);
		globals.setLogoXLandscapeOffset(landscapeXOffset);
		globals.setLogoYLandscapeOffset(landscapeYOffset);
	}

	/**
	 * Only the shared settings change; whatever reads the viewfinder size picks it up on its next
	 * use.
	 */
	@Override
	public void setViewfinderDimension(float widthPercent, float heightPercent) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setViewfinderDimension(widthPercent, heightPercent);
	}

	@Override
	public void setViewfinderDimension(float widthPercent,
									   float heightPercent, float widthLandscapePercent,
									   float heightLandscapePercent)  {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
		globals.setViewfinderDimension(widthPercent, heightPercent,
									   widthLandscapePercent, heightLandscapePercent);
	}

    /**
     * After the setting changes the indicator is sent back to its default place so it redraws
     * under the new setting.
     */
    @Override
    public void drawViewfinder(boolean view) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setDrawViewfinder(view);
        mBarcodeIndicator.softForceDefault();
    }

    @Override
    public void drawViewfinderTextHook(boolean enabled) {
        Log.w("ScanditSDK", "The function 'drawViewfinderTextHook' is" +
                " deprecated and has no functionality anymore.");
    }

    @Override
    public void setTextForMostLikelyBarcodeUIElement(String text) {  }

    /**
     * The text is stored in the shared settings; nothing in this view draws it.
     */
    @Override
    public void setTextForInitialScanScreenState(String text) {

        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setInitialScanScreenState(text);
    }

    @Override
    public void setTextForBarcodePresenceDetected(String text) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setBarcodePresenceDetected(text);
    }

    @Override
    public void setTextForBarcodeDecodingInProgress(String text) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setBarcodeDecodingInProgress(text);
    }

    @Override
    public void setTextIfNoBarcodeWasRecognized(String text) { }

    @Override
    public void setTextToSuggestManualEntry(String text) {  }

    @Override
    public void setTitleMessage(String text) {  }

    @Override
    public void setLeftButtonCaption(String caption) {   }

    @Override
    public void setLeftButtonCaptionWhenKeypadVisible(String caption) {  }

    @Override
    public void setRightButtonCaption(String caption) {    }

    @Override
    public void setRightButtonCaptionWhenKeypadVisible(String caption) {  }

    /**
     * Stored for bars made later and, if the bar already exists, applied to it at once.
     */
    @Override
    public void setSearchBarPlaceholderText(String text) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setSearchBarPlaceholder(text);
        if(mSearchBar != null){
            mSearchBar.setHint(text);
        }
    }

    /**
     * The value is passed unchanged to setInputType, so it must be an Android input type.
     */
    @Override
    public void setSearchBarKeyboardType(int keyboardType ) {
        ScanditSDKGlobals.getInstance(getContext()).setSearchBarKeyboardType(keyboardType);
        if(mSearchBar != null)
            mSearchBar.setInputType(keyboardType);
    }

    /**
     * redrawColor makes the indicator pick up the new color without waiting for the next scan
     * state.
     */
    @Override
    public void setViewfinderColor(float r, float g, float b) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setViewfinderColor(r, g, b);
        mBarcodeIndicator.redrawColor();
    }

    @Override
    public void setViewfinderDecodedColor(float r, float g, float b) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setViewfinderRecognizedColor(r, g, b);
        mBarcodeIndicator.redrawColor();
    }

    /**
     * Read on every decode in didUpdateStatus, so the change applies to the next decode.
     */
    @Override
    public void setBeepEnabled(boolean enabled) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setBeepEnabled(enabled);
    }

    @Override
    public void setVibrateEnabled(boolean enabled) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setVibrateEnabled(enabled);
    }

    @Override
    public void setTorchEnabled(boolean enabled) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setTorchEnabled(enabled);
    }

    /**
     * The single-image form uses the same bitmap for the normal and pressed states.
     */
    @Override
    public void setTorchOffImage(Bitmap image) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setTorchOffImage(image);
        globals.setTorchOffImagePressed(image);
    }

    @Override
    public void setTorchOffImage(Bitmap image, Bitmap pressedImage) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setTorchOffImage(image);
        globals.setTorchOffImagePressed(pressedImage);
    }

    @Override
    public void setTorchOnImage(Bitmap image) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setTorchOnImage(image);
        globals.setTorchOnImagePressed(image);
    }

    @Override
    public void setTorchOnImage(Bitmap image, Bitmap pressedImage) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setTorchOnImage(image);
        globals.setTorchOnImagePressed(pressedImage);
    }

    /**
     * Kept as a rectangle in the shared settings; the button places itself through adjustPlacement
     * in dispatchDraw.
     */
    @Override
    public void setTorchButtonPosition(float relativeX, float relativeY, int width,
            int height) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setTorchButtonRect(new SbRectangle(relativeX, relativeY,  width, height));
    }

    /**
     * dispatchDraw reads this value: 1 shows the switch only on tablets, 2 always, and any other
     * value hides it.
     */
    @Override
    public void setCameraSwitchVisibility(int visibility) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setCameraSwitchVisibility(visibility);
    }

    @Override
    public void setCameraSwitchImage(Bitmap defaultImage, Bitmap onPressImage) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setCameraSwitchImage(defaultImage);
        globals.setCameraSwitchImagePressed(onPressImage);
    }

    @Override
    public void setCameraSwitchButtonPosition(float invertedRelativeX, float relativeY, int width, int height) {
        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        globals.setCameraSwitchButtonRect(new SbRectangle(invertedRelativeX, relativeY, width, height));

    }

    /**
     * Duplicates, judged by equals through contains, are ignored, so a listener is called once per
     * event.
     */
    @Override
    public void addListener(final ScanditSDKListener listener) {
        if (!registeredScanditSDKListeners.contains(listener)) {
            registeredScanditSDKListeners.add(listener);
        }
    }

    @Override
    public void removeListener(ScanditSDKListener listener) {
        registeredScanditSDKListeners.remove(listener);
    }


    /**
     * Clears only the ScanditSDKListener list; listeners added as ScanditSDKOnScanListener stay
     * registered.
     */
    @Override
    public void removeAllListenes() {
        registeredScanditSDKListeners.clear();
    }

    @Override
    public void addListener(final ScanditSDKOnScanListener listener) {
        if (!registeredOnScanListeners.contains(listener)) {
            registeredOnScanListeners.add(listener);
        }
    }

    @Override
    public void removeListener(ScanditSDKOnScanListener listener) {
        registeredOnScanListeners.remove(listener);
    }

    /**
     * Calls the public method with the given name on every listener in both lists, looking it up
     * by the runtime classes of the arguments, so a String argument matches only a method declared
     * with a String parameter. A listener without such a method, or one that throws, has its
     * exception printed and the loop moves on to the next listener. Synchronized on this view,
     * like callOnScanOnRegisteredListeners.
     */
    public synchronized void callMethodOnRegisteredListeners(final String methodName,
                                                             final Object[] parameter)  {
        Class<?>[] param_types = null;

        if (parameter != null) {
            param_types = new Class[parameter.length];

            for(int i = 0; i < parameter.length; i++) {
                // A null argument leaves a null parameter type for getMethod to match.
                if(parameter[i] == null) {
                    param_types[i] = null;
                } else {
                    param_types[i] = parameter[i].getClass();
                }
            }
        }


        for(int i = 0; i < registeredScanditSDKListeners.size(); i++) {
            ScanditSDKListener listener = registeredScanditSDKListeners.get(i);
            try {
                Method method = listener.getClass().getMethod(methodName, param_types);
                method.invoke(listener,  parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for(int i = 0; i < registeredOnScanListeners.size(); i++) {
            ScanditSDKOnScanListener listener = registeredOnScanListeners.get(i);
            try {
                Method method = listener.getClass().getMethod(methodName, param_types);
                method.invoke(listener, parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls didScan directly on the on-scan listeners only; one listener's exception is printed
     * and does not stop the others.
     */
    public synchronized void callOnScanOnRegisteredListeners(ArrayList<ScanditSDKCode> codes) {
        for (ScanditSDKOnScanListener listener : registeredOnScanListeners) {
            try {
                listener.didScan(codes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the bar's current text as a one-string argument to didManualSearch on every registered
     * listener.
     */
    private void onSearchClicked(){
        final String[] params = { mSearchBar.getText() };
        callMethodOnRegisteredListeners("didManualSearch", params);
    }

    /**
     * Moves the indicator, then handles a decode: it strips MSI checksum digits, filters repeats,
     * gives feedback and posts the result to mHandler, and it always writes the last-decode fields
     * back into scanState.
     */
    public void didUpdateStatus(ScanditSDKScanState scanState) {

        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        boolean updatedLocation = false;

        // Only the first rough code that fits is used: likelihood above 3 and below 5 while
        // nothing is decoded, or above 4 once a code is decoded; the break ends the loop after it.
        for (ScanditSDKRoughCode code : scanState.roughCodes) {
            if ((code.getLikelihood() > 3 && code.getLikelihood() < 5 &&
                    !scanState.codeDecoded) || (code.getLikelihood() > 4 &&
                    scanState.codeDecoded)) {
                if (!updatedLocation) {
                    int firstSide = code.getLongSide();
                    int secondSide = code.getShortSide();

                    /* Keep the second side at least at the viewfinder's aspect ratio */
                    secondSide = (int) Math.max(secondSide, firstSide * globals.getViewfinderHeight() / globals.getViewfinderWidth());

                    // In legacy mode before Honeycomb the two sides trade places, so the long side
                    // becomes the indicator's second dimension.
                    if (globals.isLegacy() && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        int tmpSide = firstSide;
                        firstSide = secondSide;
                        secondSide = tmpSide;
                    }

                    if (mBarcodeIndicator != null) {
                        // The symbology tested is that of the first decoded code, not this rough
                        // code; the four 2D symbologies listed get the measured size, and every
                        // other symbology is enlarged by 20%.
                        if (scanState.codes.size() > 0
                                && (scanState.codes.get(0).getSymbology().equals("QR")
                                || scanState.codes.get(0).getSymbology()
                                                      .equals("DATAMATRIX")
                                || scanState.codes.get(0).getSymbology()
                                                      .equals("GS1-QR")
                                || scanState.codes.get(0).getSymbology()
                                                      .equals("GS1-DATAMATRIX"))
                                && !scanState.stayAtDefaultLocation) {
                            mBarcodeIndicator.setTargetLocation(code.getX(), code.getY());
                            mBarcodeIndicator.setTargetSize(firstSide, secondSide);
                            mBarcodeIndicator.setTargetRotation(code.getAngle());
                            mBarcodeIndicator.setTargetLikelihood(code.getLikelihood());
                        } else if (!scanState.stayAtDefaultLocation) {
                            mBarcodeIndicator.setTargetLocation(code.getX(), code.getY());
                            // Continuing the example above, 100 by 50 becomes a 120 by 60 target.
                            mBarcodeIndicator.setTargetSize((int) (firstSide * 1.2),
                                    (int) (secondSide * 1.2));
                            mBarcodeIndicator.setTargetRotation(code.getAngle());
                            mBarcodeIndicator.setTargetLikelihood(code.getLikelihood());

                        } else {
                            // With stayAtDefaultLocation the indicator keeps its default place and
                            // only its likelihood follows the code.
                            mBarcodeIndicator.softForceDefault();
                            mBarcodeIndicator.setTargetLikelihood(code.getLikelihood());
                        }
                    }
                    updatedLocation = true;
                    break;

                }
            }
        }

        invalidate();

        // A decode flag with an empty code list counts as neither branch, so the likelihood is
        // left as set above.
        if (scanState.codeDecoded && scanState.codes.size() > 0) {

            mBarcodeIndicator.setTargetLikelihood(5);
            String finalBarcode = scanState.codes.get(0).getData();

            // MSI data loses trailing checksum characters by the configured type: 0 strips none, 3
            // or 4 strip two, any other value strips one; with type 1, "1234567" becomes "123456".
            if (scanState.codes.get(0).getSymbology().equals("MSI")){
                int checksumSize = 1;
                int type = globals.getMsiPlesseyChecksumType();
                if (type == 0)
                    checksumSize = 0;
                else if (type == 3
                        || type == 4)
                    checksumSize = 2;

                finalBarcode = finalBarcode.substring(0, scanState.codes.get(0).getData().length() - checksumSize);
            }

            mBarcode = finalBarcode;
            mSymbology = scanState.codes.get(0).getSymbology();
            if(ScanditSDKGlobals.getInstance(getContext()).getScanRequirement() != null){
                mCodes = new ArrayList<ScanditSDKCode>(scanState.codes);
            }

            /** avoid multiple same barcode results */
            if ((scanState.counterCodeDecodedChanged == scanState.counter
                    && (!scanState.isCodeEqualToLastCode()
                    || System.currentTimeMillis() - scanState.lastDecodedTime > 800))
                    || ScanditSDKGlobals.getInstance(getContext()).isUsingMultiScan())
            {
                AudioManager audioManager = (AudioManager)  getContext().getSystemService(Context.AUDIO_SERVICE);

                PackageManager pm = getContext().getPackageManager();
                // Vibration is skipped in silent mode, and the beep plays only in normal ringer
                // mode, so vibrate mode gets vibration without sound.
                int vibratePermission = pm.checkPermission("android.permission.VIBRATE", getContext().getPackageName());

                // Vibration also needs the VIBRATE permission to be granted to this package,
                // checked on each report.
                if (mVibrator != null && globals.isVibrateEnabled() && vibratePermission == PackageManager.PERMISSION_GRANTED &&
                        audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    mVibrator.vibrate(mVibrateTime);
                }

                if (mMediaPlayer != null && globals.isBeepEnabled() &&
                        (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL))
                {
                    mMediaPlayer.start();
                }

                // Posting rather than calling directly runs the listeners on mHandler's thread and
                // lets this method return before they do.
                Message msg = mHandler.obtainMessage(SEND_CALLBACK, new Object[] { mBarcode, mSymbology, mCodes });
                mHandler.sendMessage(msg);
            }

            // These fields are written after every decode, reported or not, so the 800 ms window
            // counts from the latest decode, not the latest report.
            scanState.counterLastDecoded = scanState.counter;

            scanState.lastCode = scanState.codes.get(0);

            scanState.lastDecodedTime =  System.currentTimeMillis();
        }
        else if (!scanState.codeDecoded) {
            mBarcodeIndicator.setTargetLikelihood(4);
        }


        // When no rough code fit the likelihood test, the indicator goes back to its default
        // place.
        if (!updatedLocation) {
            mBarcodeIndicator.goToDefault();
        }

    }

    /**
     * Toggles from the view's own torch mode and sets the button state directly; unlike
     * switchTorchOn it does not check isTorchBeingSet or hasTorch first.
     */
    @Override
    public void onTorchButtonClick() {
        if (mTorchMode == TORCH_MODE_OFF) {
            mTorchMode = TORCH_MODE_ON;
            mBarcodePicker.setTorch(true);
            mTorchButton.switchOn();

        } else {
            mTorchMode = TORCH_MODE_OFF;
            mBarcodePicker.setTorch(false);
            mTorchButton.switchOff();
        }
    }


    /**
     * The button is disabled while the picker changes the torch and enabled again when it ends.
     */
    @Override
    public void onTorchSwitchStart() {
        mTorchButton.setEnabled(false);
    }

    @Override
    public void onTorchSwitchEnd() {
        mTorchButton.setEnabled(true);
    }


    @Override
    public void onCameraButtonClick() {
        // Any facing other than the front switches to the front.
        if (mBarcodePicker.getCameraFacingDirection() == ScanditSDKAutoAdjustingBarcodePicker.CAMERA_FACING_FRONT) {
            mBarcodePicker.changeCameraFacing(ScanditSDKAutoAdjustingBarcodePicker.CAMERA_FACING_BACK);
        } else {
            mBarcodePicker.changeCameraFacing(ScanditSDKAutoAdjustingBarcodePicker.CAMERA_FACING_FRONT);
        }
    }

    /**
     * Both buttons are disabled during a camera switch, and onCameraSwitchEnd enables both again.
     */
    @Override
    public void onCameraSwitchStart() {

        mTorchButton.setEnabled(false);
        mCameraButton.setEnabled(false);
    }

    @Override
    public void onCameraSwitchEnd() {

        mCameraButton.setEnabled(true);
        mTorchButton.setEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void dispatchDraw(Canvas canvas){
        super.dispatchDraw(canvas);

        ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(getContext());
        // The torch button hides when the torch is off in the settings, or when the camera has no
        // torch and is not still starting, so it stays visible while the camera starts.
        if ((mBarcodePicker.hasTorch() == false && !mBarcodePicker.isCameraBeingStarted()) || !globals.isTorchEnabled()) {
            mTorchButton.setVisibility(View.GONE);
        } else {
            mTorchButton.setVisibility(View.VISIBLE);
        }

        boolean shouldShowCameraSwitch = false;

        if (globals.getCameraSwitchVisibility() == 1) {
            if (SbDeviceProperties.isTabletDevice(getContext())) {
                shouldShowCameraSwitch = true;
            }
        } else if (globals.getCameraSwitchVisibility() == 2) {
            shouldShowCameraSwitch = true;
        }

        boolean canSwitchCamera = true;
        // The switch appears only when both the back and the front facing are supported.
        if (!mBarcodePicker.supportsCameraFacing(ScanditSDKAutoAdjustingBarcodePicker.CAMERA_FACING_BACK)
                || !mBarcodePicker.supportsCameraFacing(ScanditSDKAutoAdjustingBarcodePicker.CAMERA_FACING_FRONT)) {
            canSwitchCamera = false;
        }

        if (canSwitchCamera && shouldShowCameraSwitch) {
            mCameraButton.setVisibility(View.VISIBLE);
        } else {
            mCameraButton.setVisibility(View.GONE);
        }

        // The search bar's height pushes both buttons down so they sit below the bar rather than
        // under it.
        int yOffset = 0;

        if(mSearchBar  != null){
            yOffset += mSearchBar.getHeight();
        }

        mTorchButton.adjustPlacement(getWidth(), getHeight(), yOffset);
        mCameraButton.adjustPlacement(getWidth(), getHeight(), yOffset);
        mLogo.draw(getContext(), canvas, getWidth(), getHeight());
    }

}
