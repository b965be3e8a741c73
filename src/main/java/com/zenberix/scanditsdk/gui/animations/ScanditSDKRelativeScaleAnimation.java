/*
 * Animates the barcode indicator view's size as fractions rather than pixels: each frame, width
 * and height fractions are interpolated linearly and passed to setRelativeSize.
 */
package com.zenberix.scanditsdk.gui.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zenberix.scanditsdk.gui.ScanditSDKBarcodeIndicatorView;

public class ScanditSDKRelativeScaleAnimation extends Animation {
	
	ScanditSDKBarcodeIndicatorView mView;
	float mFromRelativeWidth;
	float mFromRelativeHeight;
	float mToRelativeWidth;
	float mToRelativeHeight;
	
	public ScanditSDKRelativeScaleAnimation(float fromRelativeWidth, float fromRelativeHeight, float toRelativeWidth, float toRelativeHeight, ScanditSDKBarcodeIndicatorView view) {
		mView = view;
		mFromRelativeWidth = fromRelativeWidth;
		mFromRelativeHeight = fromRelativeHeight;
		mToRelativeWidth = toRelativeWidth;
		mToRelativeHeight = toRelativeHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {		
		// Width 0.5 to 1.0 at interpolatedTime 0.4 gives 0.5 + 0.5 * 0.4 = 0.7; no rounding is
		// done, and the Transformation argument is left untouched.
		float targetRelativeWidth = mFromRelativeWidth + (mToRelativeWidth - mFromRelativeWidth) * interpolatedTime;
		float targetRelativeHeight = mFromRelativeHeight + (mToRelativeHeight - mFromRelativeHeight) * interpolatedTime;
		mView.setRelativeSize(targetRelativeWidth, targetRelativeHeight);
	}
}
