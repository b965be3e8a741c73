/*
 * Provides a rotatable image button that shows torch on or off images and reports taps to an
 * optional listener. The image is picked from four bitmaps in the globals by two flags:
 * mSwitchedOn, set by switchOn and switchOff, and mEnabled, set by setEnabled. Each accepted tap
 * disables the button until setEnabled(true), while switchOn and switchOff always set the normal
 * image whatever the enabled flag is.
 */
package com.zenberix.scanditsdk.gui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.ScanditSDKGlobals;
import com.scandit.base.geometry.SbRectangle;
import com.scandit.base.system.SbSystemUtils;
import com.scandit.base.view.SbRotatableImageButton;

public class ScanditSDKTorchButton extends SbRotatableImageButton {
	
	public interface ScanditSDKTorchButtonListener {
		public void onTorchButtonClick();
	}
	
	private boolean mSwitchedOn = false;
	/**
	 * Starts true, so the first tap is accepted without any setEnabled call.
	 */
	private boolean mEnabled = true;
	private ScanditSDKTorchButtonListener mListener;
	
	public ScanditSDKTorchButton(Context context) {
		this(context, null);
	}
	
	public ScanditSDKTorchButton(Context context, ScanditSDKTorchButtonListener listener) {
		super(context, ScanditSDKGlobals.getInstance(context).isLegacy());
		
		mListener = listener;
		
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// By default, set the background color to transparent here
		this.setBackgroundColor(Color.TRANSPARENT);
		
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if(mEnabled) {
					// Disabling before notifying drops further taps until the owner re-enables the
					// button.
					setEnabled(false);
					if(mListener != null) { 
						mListener.onTorchButtonClick();
					}
				}
			}
		});
		
		// This sets both the off flag and the first image shown.
		this.switchOff();
	}
	
	public void switchOn() {
		mSwitchedOn = true;
		setImageBitmap(ScanditSDKGlobals.getInstance(getContext()).getTorchOnImage(getContext()));
	}

	public void switchOff() {
		mSwitchedOn = false;
		setImageBitmap(ScanditSDKGlobals.getInstance(getContext()).getTorchOffImage(getContext()));
	}

	public void adjustPlacement(int availableWidth, int availableHeight, int positionOffset) {
		
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		
		SbRectangle torchRect = sdkGlobals.getTorchButtonRect();
		
		// The rectangle's x and y scale the available area and its height is in dp, so y 0.05 on
		// 1280 px with offset 10 gives 74.
		int xPosition = (int)(availableWidth * torchRect.x);
		int yPosition = (int)(availableHeight * torchRect.y) + positionOffset;
		
		int height = SbSystemUtils.pxFromDp(getContext(), torchRect.height);
		// Width keeps the rectangle's aspect ratio: width 40, height 20 and a 60 px height give
		// 120 px.
		int width = (int)((float) torchRect.width / torchRect.height * height);
		
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(width, height);
		// Legacy anchors bottom-left with y as the left margin and x as the bottom margin;
		// otherwise top-left with x and y as the left and top margins.
		if(sdkGlobals.isLegacy()) {
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			rParams.leftMargin = yPosition;
			rParams.bottomMargin = xPosition;
		} else {
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			rParams.topMargin = yPosition;
			rParams.leftMargin = xPosition;
		}
		
		setPadding(0, 0, 0, 0);
		
		setLayoutParams(rParams);
	}

	@Override
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		
		// Both flags are read: torch on and disabled shows the torch-on pressed image, torch off
		// and enabled the plain off image.
		if(enabled) {
			if(mSwitchedOn) {
				setImageBitmap(sdkGlobals.getTorchOnImage(getContext()));
			} else {
				setImageBitmap(sdkGlobals.getTorchOffImage(getContext()));
			}
		} else {
			if(mSwitchedOn) {
				setImageBitmap(sdkGlobals.getTorchOnImagePressed(getContext()));
			} else {
				setImageBitmap(sdkGlobals.getTorchOffImagePressed(getContext()));
			}
		}
	}
}
