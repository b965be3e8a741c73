/*
 * Animates the barcode indicator view's pixel size, interpolating width and height linearly each
 * frame and passing them to setSize.
 */
package com.zenberix.scanditsdk.gui.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zenberix.scanditsdk.gui.ScanditSDKBarcodeIndicatorView;

public class ScanditSDKScaleAnimation extends Animation {
	
	ScanditSDKBarcodeIndicatorView mView;
	int mFromWidth;
	int mFromHeight;
	int mToWidth;
	int mToHeight;
	
	public ScanditSDKScaleAnimation(int fromWidth, int fromHeight, int toWidth, int toHeight, ScanditSDKBarcodeIndicatorView view) {
		mView = view;
		mFromWidth = fromWidth;
		mFromHeight = fromHeight;
		mToWidth = toWidth;
		mToHeight = toHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {		
		// The float result is truncated to int; width 100 to 201 at t = 0.5 gives 150.5, stored as
		// 150.
		int currWidth = (int)(mFromWidth + (mToWidth - mFromWidth) * interpolatedTime);
		int currHeight = (int)(mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
		mView.setSize(currWidth, currHeight);
	}
}
