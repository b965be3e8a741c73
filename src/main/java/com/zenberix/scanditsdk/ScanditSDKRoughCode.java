/*
 * Holds one located barcode's position, angle, size, likelihood and main-barcode flag in overlay
 * coordinates. The full constructor maps the reader's image-space center onto the overlay, using
 * the scale factors and the preview rotation read from ScanditSDKGlobals. It then mirrors the
 * point for the front camera and adjusts the angle to match. The other fields are filled in
 * through setters.
 */
package com.zenberix.scanditsdk;

import android.content.Context;
import android.graphics.Point;

public class ScanditSDKRoughCode {
	private Point[] mPoints;
	private int mX;
	private int mY;
	private double mAngle;
	private int mLikelihood;
	private int mShortSide;
	private int mLongSide;
	private boolean mIsMainBarcode;

	/**
	 * Leaves every field at its default, so the position and points are only set through setters.
	 */
	public ScanditSDKRoughCode(){
		super();
	}

	public ScanditSDKRoughCode(
			Context ctx, int[] position, double angle, int guiOverlayWidth,
			int guiOverlayHeight, float factorX, float factorY, boolean usesFrontCamera
	){
		super();
		mIsMainBarcode = false;

		ScanditSDKGlobals globals = ScanditSDKGlobals.getInstance(ctx);
		// Rotation 0 scales directly and 180 mirrors both axes. With 90, image y becomes overlay x
		// measured from the right edge, and image x becomes overlay y. For example, rotation 90,
		// center (100,50), factors 1.25 and 1.0, and width 480 give mX=430 and mY=125.
		if (globals.getPreviewRotation() == 180)
		{
			mX = (int) (guiOverlayWidth - position[0] * factorX);
			mY = (int) (guiOverlayHeight - position[1] * factorY);
		}
		else if (globals.getPreviewRotation() == 0)
		{
			mX = (int) (position[0] * factorX);
			mY = (int) (position[1] * factorY);
		}
		else if (globals.getPreviewRotation() == 90)
		{
			mX = (int) (guiOverlayWidth - position[1] * factorY);
			mY = (int) (position[0] * factorX);
		}
		else
		{
			// 270, the remaining preview rotation: the mapping of 90 turned by a half turn.
			mX = (int) (position[1] * factorY);
			mY = (int) (guiOverlayHeight - position[0] * factorX);
		}
		// Front-camera images are mirrored: across y for rotations 0 and 180, and across x for any
		// other rotation.
		if(usesFrontCamera){
			if (globals.getPreviewRotation() == 0 || globals.getPreviewRotation() == 180) {
				mY = guiOverlayHeight - mY;
			} else {
				mX = guiOverlayWidth - mX;
			}
		}

		// The angle's sign is flipped to match overlay orientation. Rotated previews also subtract
		// a quarter turn in radians, and the front camera flips the sign once more.
		if (globals.getPreviewRotation() == 0 || globals.getPreviewRotation() == 180)
		{
			mAngle = -angle;
		}
		else
		{
			mAngle = -angle - Math.PI / 2.0;
		}

		if(usesFrontCamera){
			mAngle = -mAngle;
		}

	}

	public int getX() {
		return mX;
	}
	public void setX(int x) {
		this.mX = x;
	}
	public int getY() {
		return mY;
	}
	public void setY(int y) {
		this.mY = y;
	}
	public Point[] getPoints() {
		return mPoints;
	}
	public void setPoints(Point[] points) {
		this.mPoints = points;
	}
	public double getAngle() {
		return mAngle;
	}
	public void setAngle(double angle) {
		this.mAngle = angle;
	}
	public int getLikelihood() {
		return mLikelihood;
	}
	public void setLikelihood(int likelyhood) {
		this.mLikelihood = likelyhood;
	}
	public int getShortSide() {
		return mShortSide;
	}
	public void setShortSide(int shortSide) {
		this.mShortSide = shortSide;
	}

	public int getLongSide() {
		return mLongSide;
	}

	public void setLongSide(int longSide) {
		this.mLongSide = longSide;
	}

	public boolean isMainBarcode() {
		return mIsMainBarcode;
	}

	public void setIsMainBarcode(boolean isMainBarcode) {
		this.mIsMainBarcode = isMainBarcode;
	}

}
