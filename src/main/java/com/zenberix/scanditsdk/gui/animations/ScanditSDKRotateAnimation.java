package com.zenberix.scanditsdk.gui.animations;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zenberix.scanditsdk.gui.ScanditSDKBarcodeIndicatorView;

/**
 * Rotates the indicator view by linearly interpolated degrees. Below API 11 this animation has no
 * effect.
 */
public class ScanditSDKRotateAnimation extends Animation {
	
	ScanditSDKBarcodeIndicatorView mView;
	float mFromDegrees;
	float mToDegrees;
	
	public ScanditSDKRotateAnimation(float fromDegrees, float toDegrees, ScanditSDKBarcodeIndicatorView view) {
		mView = view;
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {		
		// Degrees are not normalised, so going from 0 to 360 spins a full turn, not zero.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		
		// The method setRotation is only defined for API versions 11 and above
		// Here we check that the device is running such a version before
		// calling it
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mView.setRotation(degrees);
		}
	}
}
