/*
 * Animates a barcode indicator view's opacity and fill color together. On each frame it moves
 * linearly from the start values to the end values, applying alpha through setAlpha and the color
 * channels through the view's setFillRGB.
 */
package com.zenberix.scanditsdk.gui.animations;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zenberix.scanditsdk.gui.ScanditSDKBarcodeIndicatorView;

public class ScanditSDKAlphaAnimation extends Animation {
	
	ScanditSDKBarcodeIndicatorView mView;
	float mFromAlpha;
	float mToAlpha;
	float mFromRed;
	float mFromGreen;
	float mFromBlue;
	float mToRed;
	float mToGreen;
	float mToBlue;
	
	public ScanditSDKAlphaAnimation(float fromAlpha, float toAlpha, int fromColor, int toColor, ScanditSDKBarcodeIndicatorView view) {
		mView = view;
		mFromAlpha = fromAlpha;
		mToAlpha = toAlpha;
		// Only the red, green and blue channels are kept, so the alpha byte of either color is
		// dropped and opacity comes only from the alpha arguments.
		mFromRed = Color.red(fromColor);
		mFromGreen = Color.green(fromColor);
		mFromBlue = Color.blue(fromColor);
		mToRed = Color.red(toColor);
		mToGreen = Color.green(toColor);
		mToBlue = Color.blue(toColor);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {		
		float targetAlpha = mFromAlpha + (mToAlpha - mFromAlpha) * interpolatedTime;
		
		// The method setAlpha is only defined for API versions 11 and above
		// Here we check that the device is running such a version before
		// calling it
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mView.setAlpha(targetAlpha);
		}
		
		// Each channel is from + (to - from) * t, truncated toward zero; red 0 to 255 at t = 0.5
		// gives 127.
		int targetRed = (int)(mFromRed + (mToRed - mFromRed) * interpolatedTime);
		int targetGreen = (int)(mFromGreen + (mToGreen - mFromGreen) * interpolatedTime);
		int targetBlue = (int)(mFromBlue + (mToBlue - mFromBlue) * interpolatedTime);
		
		// The fill color is set on every API level, so below API 11 the color still animates while
		// opacity stays fixed.
		mView.setFillRGB(targetRed, targetGreen, targetBlue);
	}
}
