/*
 * Provides a rotatable image button that reports taps to an optional listener and disables itself
 * on each accepted tap, showing the pressed image until setEnabled(true) is called.
 * adjustPlacement sizes and positions the button from the shared globals' camera-switch rectangle,
 * scaled by the available area.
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

public class ScanditSDKCameraButton extends SbRotatableImageButton {
	
	public interface ScanditSDKCameraButtonListener {
		public void onCameraButtonClick();
	}
	
	private ScanditSDKCameraButtonListener mListener;
	/**
	 * Field initializers run after the superclass constructor, so this is false once construction
	 * ends and taps are ignored until setEnabled(true) is called.
	 */
	private boolean mEnabled = false;
	
	public ScanditSDKCameraButton(Context context) {
		this(context, null);
	}
	
	public ScanditSDKCameraButton(Context context, ScanditSDKCameraButtonListener listener) {
		super(context, ScanditSDKGlobals.getInstance(context).isLegacy());
		
		mListener = listener;
		
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(context);
		
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// By default, set the background color to transparent here
		this.setBackgroundColor(Color.TRANSPARENT);
		
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Disabling before notifying drops further taps until the owner re-enables the
				// button.
				if(mEnabled) {
					ScanditSDKCameraButton.this.setEnabled(false);
					if(mListener != null) {
						mListener.onCameraButtonClick();
					}
				}
			}
		});
		
		this.setImageBitmap(sdkGlobals.getCameraSwitchImage(context));
	}
	
	public void adjustPlacement(int availableWidth, int availableHeight, int positionOffset) {
		
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		
		SbRectangle cameraSwitchRect = sdkGlobals.getCameraSwitchButtonRect();
		
		// The rectangle's x and y scale the available area, and its height is in dp; x 0.1 on a
		// 720 px width gives a 72 px margin.
		int xPosition = (int)(availableWidth * cameraSwitchRect.x);
		int yPosition = (int)(availableHeight * cameraSwitchRect.y) + positionOffset;
		
		int height = SbSystemUtils.pxFromDp(getContext(), cameraSwitchRect.height);
		// Width keeps the rectangle's aspect ratio: width 40, height 20 and a 60 px height give
		// 120 px.
		int width = (int)((float) cameraSwitchRect.width / cameraSwitchRect.height * height);
		
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(width, height);
		// Legacy mode swaps axes, putting the y offset with positionOffset into the left margin
		// and x into the top margin; otherwise the button is anchored top-right.
		if(sdkGlobals.isLegacy()) {
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			rParams.leftMargin = yPosition;
			rParams.topMargin = xPosition;
		} else {
			rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			rParams.topMargin = yPosition;
			rParams.rightMargin = xPosition;
		}
		
		setPadding(0, 0, 0, 0);
		
		setLayoutParams(rParams);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The flag gates the click handler and also picks the image: normal when enabled, pressed
		// when disabled.
		mEnabled = enabled;
		
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(getContext());
		
		if(enabled) {
			this.setImageBitmap(sdkGlobals.getCameraSwitchImage(getContext()));
		} else {
			this.setImageBitmap(sdkGlobals.getCameraSwitchImagePressed(getContext()));
		}
	}
}
