/*
 * Moves the barcode indicator view by interpolating x and y each frame and passing them to
 * setLocation.
 */
package com.zenberix.scanditsdk.gui.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zenberix.scanditsdk.gui.ScanditSDKBarcodeIndicatorView;

public class ScanditSDKTranslateAnimation extends Animation {
	
	ScanditSDKBarcodeIndicatorView mView;
	int mFromX;
	int mFromY;
	int mToX;
	int mToY;
	
	public ScanditSDKTranslateAnimation(int fromX, int fromY, int toX, int toY, ScanditSDKBarcodeIndicatorView view) {
		mView = view;
		mFromX = fromX;
		mFromY = fromY;
		mToX = toX;
		mToY = toY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {		
		// Truncation is toward zero, so x 0 to -9 at t = 0.5 gives -4, not -5.
		int x = (int)(mFromX + (mToX - mFromX) * interpolatedTime);
		int y = (int)(mFromY + (mToY - mFromY) * interpolatedTime);
		mView.setLocation(x, y);
	}
}
