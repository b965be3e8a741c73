/*
 * Animates an outline over the camera preview that glides toward a target location, size and
 * rotation and reacts to a recognition likelihood. The goal is kept in the target fields and the
 * state already reached in the cur fields. move() closes part of the gap in each 100 ms step and
 * starts the next step from its end listener while isAnimating is set, and pulse() loops the same
 * way on a separate container view. A likelihood of 5 or more switches to the recognized border
 * color and snaps to the target. Repeated goToDefault() calls, a focus change or a size change
 * return the outline to the viewfinder rectangle at the scanning hot spot. All drawing is
 * delegated to ScanditSDKBarcodeIndicatorView, which receives every position, size, rotation and
 * color.
 */
package com.zenberix.scanditsdk.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.ScanditSDKGlobals;
import com.zenberix.scanditsdk.gui.animations.ScanditSDKRelativeScaleAnimation;
import com.zenberix.scanditsdk.gui.animations.ScanditSDKRotateAnimation;
import com.zenberix.scanditsdk.gui.animations.ScanditSDKScaleAnimation;
import com.zenberix.scanditsdk.gui.animations.ScanditSDKTranslateAnimation;

public class ScanditSDKBarcodeIndicator extends RelativeLayout {
	/**
	 * Draws the outline; all geometry and the move animations are applied to this child.
	 */
	private ScanditSDKBarcodeIndicatorView mIndicatorChild;
	/**
	 * Empty full-size container that only hosts the pulse animation, so the pulse can run
	 * alongside the move set on the child, since a view holds one animation at a time.
	 */
	private RelativeLayout mIndicator;
	
	/**
	 * The cur fields hold the end state of the most recently started step, not the on-screen
	 * interpolated value. Positions are the outline center in pixels, and rotations are in
	 * radians.
	 */
	private int curWidth;
	private int curHeight;
	private int targetWidth;
	private int targetHeight;
	private int curX;
	private int curY;
	private int targetX;
	private int targetY;
	private double curRotation;
	private double targetRotation;
	
	/**
	 * Counts goToDefault() calls since the last target location or size was set; reaching 3
	 * triggers the reset.
	 */
	private int defaultCount;
	/**
	 * Last likelihood passed in; 5 or more is treated as recognized.
	 */
	private int targetLikelihood;
	
	/**
	 * Set by start() and cleared by stop(); the pulse and move end listeners start the next
	 * animation only while it is true.
	 */
	private boolean isAnimating;
	
	/**
	 * Each move step covers this share of the remaining gap, so the gap shrinks to a quarter per
	 * step.
	 */
	private static final float sRatioOfDistancePerAnimation = 0.75f;
	private static final long sAnimationDuration = 100;
		
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ScanditSDKBarcodeIndicator(Context context) {
		
		super(context);
		
		defaultCount = 0;
		targetLikelihood = 0;
		
		isAnimating = false;
		
		mIndicatorChild = new ScanditSDKBarcodeIndicatorView(context);
		mIndicator = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mIndicatorChild, layout);
		
		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mIndicator, layout);
		
		// Hidden when no viewfinder is drawn or multi-scan is in use; softForceDefault applies the
		// same rule again.
		if(ScanditSDKGlobals.getInstance(context).getDrawViewfinder() &&
				!ScanditSDKGlobals.getInstance(getContext()).isUsingMultiScan()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Recomputes the viewfinder default from the current view size and places both target and
	 * current state there, without animation. A running animation is restarted so its steps begin
	 * from the new values.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		this.targetWidth = getViewfinderWidth();
		this.targetHeight = getViewfinderHeight();
		this.targetX = getScanningHotSpotX();
		this.targetY = getScanningHotSpotY();
		this.targetRotation = 0.0;
		
		this.curWidth = this.targetWidth;
		this.curHeight = this.targetHeight;
		this.curX = this.targetX;
		this.curY = this.targetY;
		this.curRotation = 0.0;
		
		mIndicatorChild.setSize(curWidth, curHeight);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mIndicatorChild.setRotation((float)Math.toDegrees(curRotation));
		}
		mIndicatorChild.setLocation(curX, curY);
		
		if(isAnimating) {
			stop();
			start();
		}
	}
	
	/**
	 * Resets to the default rectangle and applies it directly to the outline, then starts the
	 * pulse loop and a move loop with scaling and rotation on. The flag is set after both have
	 * started, because the listeners read it only when a step ends.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void start() {		
		forceDefault();
		jumpToTarget(false);

		mIndicatorChild.setSize(curWidth, curHeight);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mIndicatorChild.setRotation((float)Math.toDegrees(curRotation));
		}
		mIndicatorChild.setLocation(curX, curY);
		
		pulse();
		move(true, true);
		
		isAnimating = true;
	}
	
	public void stop() {
		// Cleared first, so the end callbacks that clearing fires start no new animation.
		isAnimating = false;
		mIndicator.clearAnimation();
		mIndicatorChild.clearAnimation();
	}
	
	/**
	 * Runs 2000 ms forward, then 2000 ms reversed (one repeat). It restarts from onAnimationEnd
	 * while isAnimating holds, giving a continuous 4 s cycle.
	 */
	private void pulse() {		
		ScanditSDKRelativeScaleAnimation anim = new ScanditSDKRelativeScaleAnimation(1f, 1f, 1f, 1f, mIndicatorChild);
		anim.setDuration(2000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				if(isAnimating) {
					pulse();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationStart(Animation animation) { }
			
		});
		
		mIndicator.startAnimation(anim);
	}
	
	/**
	 * One step toward the target: each quantity moves 75% of its remaining gap in 100 ms,
	 * truncated to int for position and size. Example: curX 100 and targetX 200 give steps to 175,
	 * 193, 198 and 199; at a gap of 1 the truncated step is 0.
	 */
	private void move(final boolean scale, final boolean rotate) {
		AnimationSet set = new AnimationSet(false);
		
		int diffX = (int)((this.targetX - this.curX)*sRatioOfDistancePerAnimation);
		if(this.targetX == this.curX) {
			diffX = 0;
		}
		int diffY = (int)((this.targetY - this.curY)*sRatioOfDistancePerAnimation);
		if(this.targetY == this.curY) {
			diffY = 0;
		}
		
		ScanditSDKTranslateAnimation translateAnim = new ScanditSDKTranslateAnimation(this.curX, this.curY, this.curX + diffX, this.curY + diffY, mIndicatorChild);
		translateAnim.setDuration(sAnimationDuration);
		translateAnim.setInterpolator(new LinearInterpolator());
		
		// Current values advance when the step is built, so the next step or a later jump starts
		// from this step's end point.
		curX += diffX;
		curY += diffY;
		
		int actualTargetWidth = this.curWidth + (int)((this.targetWidth - this.curWidth)*sRatioOfDistancePerAnimation);
		if(this.targetWidth == this.curWidth) {
			actualTargetWidth = this.targetWidth;
		}
		int actualTargetHeight = this.curHeight + (int)((this.targetHeight - this.curHeight)*sRatioOfDistancePerAnimation);
		if(this.targetHeight == this.curHeight) {
			actualTargetHeight = this.targetHeight;
		}
				
		ScanditSDKScaleAnimation scaleAnim = new ScanditSDKScaleAnimation(this.curWidth, this.curHeight, 
				actualTargetWidth, actualTargetHeight, mIndicatorChild);
		scaleAnim.setDuration(sAnimationDuration);
		scaleAnim.setInterpolator(new LinearInterpolator());
		
		curWidth = actualTargetWidth;
		curHeight = actualTargetHeight;
		
		// A half turn leaves the rectangle looking the same, so the code compares target, target +
		// pi and target - pi, takes the nearest, and keeps the signed difference to it.
		double angleDist = Math.abs(this.targetRotation - this.curRotation);
		double upperAngleDist = Math.abs(this.targetRotation + Math.PI - this.curRotation);
		double lowerAngleDist = Math.abs(this.targetRotation - Math.PI - this.curRotation);
		double actualDist = Math.min(angleDist, Math.min(upperAngleDist, lowerAngleDist));
		if(actualDist == angleDist) {
			actualDist = this.targetRotation - this.curRotation;
		} else if(actualDist == upperAngleDist) {
			actualDist = this.targetRotation + Math.PI - this.curRotation;
		} else if(actualDist == lowerAngleDist) {
			actualDist = this.targetRotation - Math.PI - this.curRotation;
		}
		
		// The result is wrapped into [-pi/2, pi/2]. Example: cur 1.4 and target -1.4 give gaps of
		// 2.8, 0.34 and 5.94; 0.34 wins, 1.4 + 0.26 = 1.66 exceeds pi/2 and becomes about -1.49.
		double actualTargetRotation = this.curRotation + (actualDist * sRatioOfDistancePerAnimation);
		if(actualTargetRotation > Math.PI/2) {
			actualTargetRotation -= Math.PI;
		} else if(actualTargetRotation < -Math.PI/2) {
			actualTargetRotation += Math.PI;
		}
		
		ScanditSDKRotateAnimation rotAnim = new ScanditSDKRotateAnimation((float)Math.toDegrees(curRotation), (float)Math.toDegrees(actualTargetRotation), mIndicatorChild);
		rotAnim.setDuration(sAnimationDuration);
		rotAnim.setInterpolator(new LinearInterpolator());
		
		curRotation = actualTargetRotation;
		
		// Translation is always animated. Size and rotation are animated only when their flags are
		// set, but their cur fields advance either way.
		set.addAnimation(translateAnim);
		if(scale) {
			set.addAnimation(scaleAnim);
		}
		if(rotate) {
			set.addAnimation(rotAnim);
		}
		set.setInterpolator(new LinearInterpolator());
				
		set.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once off, rotation is turned back on for later steps whenever the target
				// rotation is exactly 0.0; the scale flag is passed on unchanged.
				boolean actualRotate = rotate;
				if(targetRotation == 0.0) {
					actualRotate = true;
				}
				
				if(isAnimating) {
					move(scale, actualRotate);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationStart(Animation animation) { }
			
		});
		
		mIndicatorChild.startAnimation(set);
	}
	
	/**
	 * A new location or size restarts the goToDefault countdown; a new rotation does not.
	 */
	public void setTargetLocation(int x, int y) {
		this.targetX = x;
		this.targetY = y;
		
		defaultCount = 0;
	}
	
	public void setTargetSize(int width, int height) {
		this.targetWidth = width;
		this.targetHeight = height;
		
		defaultCount = 0;
	}
	
	public void setTargetRotation(double rotation) {
		this.targetRotation = rotation;
	}
	
	/**
	 * Falling from 5 or more to below 5 restores the normal color and the viewfinder size with no
	 * rotation, keeps the target location, and resumes stepping without scale or rotation. Rising
	 * from below 5 to 5 or more switches to the recognized color and snaps to the target. Any
	 * other change is only recorded.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setTargetLikelihood(int likelihood) {
		ScanditSDKGlobals g = ScanditSDKGlobals.getInstance(getContext());
		
		if(targetLikelihood != likelihood && likelihood < 5) {
			if(targetLikelihood > 4) {
				
				mIndicator.clearAnimation();
				mIndicatorChild.clearAnimation();
				
				// Color getters are multiplied by 255 and truncated to int channel values.
				mIndicatorChild.setBorderRGB((int)(g.getViewfinderRed()*0xFF), (int)(g.getViewfinderGreen()*0xFF), (int)(g.getViewfinderBlue()*0xFF));
				
				this.targetWidth = getViewfinderWidth();
				this.targetHeight = getViewfinderHeight();
				this.targetRotation = 0.0;
				
				this.curWidth = this.targetWidth;
				this.curHeight = this.targetHeight;
				this.curRotation = this.targetRotation;
				
				mIndicatorChild.setLocation(this.targetX, this.targetY);
				mIndicatorChild.setSize(this.targetWidth, this.targetHeight);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The rotation is 0 here, so the missing degree conversion makes no
					// difference.
					mIndicatorChild.setRotation((float)this.targetRotation);
				}
				
				move(false, false);
			}
			targetLikelihood = likelihood;
		} else if(likelihood > 4 && targetLikelihood < 5) {
			mIndicatorChild.setBorderRGB((int)(g.getViewfinderRecognizedRed()*0xFF), 
					(int)(g.getViewfinderRecognizedGreen()*0xFF), 
					(int)(g.getViewfinderRecognizedBlue()*0xFF));
			
			jumpToTarget(true);			
		}
		targetLikelihood = likelihood;
	}
	
	/**
	 * Reapplies the border color that matches the recorded likelihood, so changed color settings
	 * show without waiting for a likelihood change.
	 */
	public void redrawColor() {
		ScanditSDKGlobals g = ScanditSDKGlobals.getInstance(getContext());
		if(targetLikelihood < 5) {
			mIndicatorChild.setBorderRGB((int)(g.getViewfinderRed()*0xFF), (int)(g.getViewfinderGreen()*0xFF), (int)(g.getViewfinderBlue()*0xFF));
		} else {
			mIndicatorChild.setBorderRGB((int)(g.getViewfinderRecognizedRed()*0xFF), 
					(int)(g.getViewfinderRecognizedGreen()*0xFF), 
					(int)(g.getViewfinderRecognizedBlue()*0xFF));
		}
	}
	
	/**
	 * Cancels running animations, makes the target the current state and applies it at once, then
	 * restarts the pulse and a move loop. That first move step starts even when isAnimating is
	 * false; only the chaining of later steps depends on the flag.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void jumpToTarget(boolean scaleAndRotate) {
		mIndicator.clearAnimation();
		mIndicatorChild.clearAnimation();
		
		curX = targetX;
		curY = targetY;
		curWidth = targetWidth;
		curHeight = targetHeight;
		curRotation = targetRotation;
		
		mIndicatorChild.setLocation(targetX, targetY);
		mIndicatorChild.setSize(targetWidth, targetHeight);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mIndicatorChild.setRotation((float)Math.toDegrees(targetRotation));
		}
		
		pulse();
		move(scaleAndRotate, scaleAndRotate);
	}
	
	/**
	 * Resets only on the exact third call since the last new location or size. softForceDefault
	 * then sets the count to 3, so later calls climb past 3 and cause no reset until a new target
	 * sets it back to 0.
	 */
	public void goToDefault() {
		defaultCount++;
		if(defaultCount == 3) {
			forceDefault();
		}
	}
	
	public void forceDefault() {
		softForceDefault();
		jumpToTarget(false);
	}
	
	/**
	 * Only retargets: the goal becomes the default rectangle at the hot spot with likelihood 0,
	 * and a running move loop glides there. If the outline was recognized, setTargetLikelihood(0)
	 * also snaps size and rotation; forceDefault adds a full jump.
	 */
	public void softForceDefault() {
		if(ScanditSDKGlobals.getInstance(getContext()).getDrawViewfinder() &&
				!ScanditSDKGlobals.getInstance(getContext()).isUsingMultiScan()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
		
		defaultCount = 3;
		
		targetWidth = getViewfinderWidth();
		targetHeight = getViewfinderHeight();
		targetX = getScanningHotSpotX();
		targetY = getScanningHotSpotY();
		targetRotation = 0.0;
		
		setTargetLikelihood(0);
	}
	
	/**
	 * getWidth() and getHeight() now return the new size, so the default rectangle and hot spot
	 * are recomputed and applied at once.
	 */
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);

		forceDefault();
	}
	
	/**
	 * In legacy mode the view's width and height are passed swapped, and the width is taken from
	 * the height getter.
	 */
	private int getViewfinderWidth() {
		ScanditSDKGlobals g = ScanditSDKGlobals.getInstance(getContext());
		return g.isLegacy() ? g.getViewfinderHeightForView(getHeight(), getWidth()) : g.getViewfinderWidthForView(getWidth(), getHeight());
	}
	
	private int getViewfinderHeight() {
		ScanditSDKGlobals g = ScanditSDKGlobals.getInstance(getContext());
		return g.isLegacy() ? g.getViewfinderWidthForView(getHeight(), getWidth()) : g.getViewfinderHeightForView(getWidth(), getHeight());
	}
	
	/**
	 * Turns hot spot fractions into pixels; legacy mode swaps the axes and flips y. For a 1000 x
	 * 600 view and hot spot (0.2, 0.5), normal mode gives (200, 300) and legacy mode gives (500,
	 * 480).
	 */
	private int getScanningHotSpotX() {
		ScanditSDKGlobals g = ScanditSDKGlobals.getInstance(getContext());
		return (int)(g.isLegacy() ? getWidth()*g.getScanningHotSpotY() : getWidth()*g.getScanningHotSpotX());
	}
	
	private int getScanningHotSpotY() {
		ScanditSDKGlobals g = ScanditSDKGlobals.getInstance(getContext());
		return (int)(g.isLegacy() ? getHeight() - getHeight()*g.getScanningHotSpotX() : getHeight()*g.getScanningHotSpotY());
	}
	
}
