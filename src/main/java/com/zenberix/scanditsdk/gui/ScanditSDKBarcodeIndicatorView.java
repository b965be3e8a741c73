/*
 * Draws the indicator as a rounded rectangle outline around a center point, rotated about that
 * center. Setters store position, size, scale factors, rotation and color, then request a redraw.
 * onDraw rebuilds the rectangle on each pass and reads the line width and corner radius from the
 * global settings.
 */
package com.zenberix.scanditsdk.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenberix.scanditsdk.ScanditSDKGlobals;
import com.scandit.base.system.SbSystemUtils;

public class ScanditSDKBarcodeIndicatorView extends View {
	private Paint mBorderPaint;
	private Paint mFillPaint;
	
	/**
	 * Rebuilt in place on every draw.
	 */
	private RectF mBorderRect;
	
	private int mWidth;
	private int mHeight;
	/**
	 * The drawn size is the base size times these factors. They start at 0, so the rectangle has
	 * zero size until setRelativeSize gives nonzero factors.
	 */
	private float mRelativeWidth;
	private float mRelativeHeight;
	/**
	 * In degrees, applied to the canvas about (mX, mY).
	 */
	private float mRotation;
	
	private int mBorderR;
	private int mBorderG;
	private int mBorderB;
	private int mFillR;
	private int mFillG;
	private int mFillB;
	
	private int mX;
	private int mY;
	/**
	 * Once setStrokeWidth is called, onDraw stops replacing the width with the configured line
	 * width.
	 */
	private boolean mCustomStrokeWidth;
	
	public ScanditSDKBarcodeIndicatorView(Context context) {
		super(context);
		
		init(context);
	}
	
	public ScanditSDKBarcodeIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public ScanditSDKBarcodeIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	private void init(Context context) {
		mWidth = 0;
		mHeight = 0;
		mRotation = 0f;
		
		mBorderR = 0xFF;
		mBorderG = 0xFF;
		mBorderB = 0xFF;
		
		mFillR = 0x39;
		mFillG = 0xC1;
		mFillB = 0xCD;
		
		mBorderPaint = new Paint();
		mBorderPaint.setARGB(0xFF, mBorderR, mBorderG, mBorderB);
		mBorderPaint.setStrokeWidth(SbSystemUtils.pxFromDp(context, 2));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setFilterBitmap(true);
		
		mFillPaint = new Paint();
		mFillPaint.setARGB(0xFF, mFillR, mFillG, mFillB);
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setAntiAlias(true);
		mFillPaint.setFilterBitmap(true);
		
		mBorderRect = new RectF();
	}
	
	public void setStrokeWidth(int px) {
		mBorderPaint.setStrokeWidth(px);
		mCustomStrokeWidth = true;
		
		invalidate();
	}
	
	public void setSize(int px, int py) {
		mWidth = px;
		mHeight = py;
		
		invalidate();
	}
	
	public void setRelativeSize(float w, float h) {
		mRelativeWidth = w;
		mRelativeHeight = h;
		
		invalidate();
	}
	
	/**
	 * Overrides the View property, so the angle rotates only the drawn rectangle, about its own
	 * center rather than the view's pivot.
	 */
	@Override
	public void setRotation(float r) {
		mRotation = r;
		
		invalidate();
	}
	
	public void setLocation(int x, int y) {
		mX = x;
		mY = y;
		
		invalidate();
	}
	
	/**
	 * The value is not stored; the call only requests a redraw.
	 */
	@Override
	public void setAlpha(float a) {
		invalidate();
	}
	
	public void setBorderRGB(int r, int g, int b) {
		mBorderR = r;
		mBorderG = g;
		mBorderB = b;
		
		invalidate();
	}
	
	public void setFillRGB(int r, int g, int b) {
		mFillR = r;
		mFillG = g;
		mFillB = b;
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = (int)(mRelativeWidth*mWidth);
		int h = (int)(mRelativeHeight*mHeight);
		
		// The halves use integer division, so an odd size loses one pixel: w of 101 gives a
		// rectangle 100 wide.
		mBorderRect.set(mX - w/2, mY - h/2, mX + w/2, mY + h/2);
		
		canvas.rotate(mRotation, mX, mY);
						
		// Alpha is fixed at opaque, and the border paint is recolored from the stored components
		// on every draw.
		mBorderPaint.setARGB(0xFF, mBorderR, mBorderG, mBorderB);
		if (!mCustomStrokeWidth) {
			mBorderPaint.setStrokeWidth(SbSystemUtils.pxFromDp(getContext(), ScanditSDKGlobals.getInstance(getContext()).getViewfinderLineWidth()));
		}

		// The corner radius is read in dp from the global settings and converted to pixels on each
		// draw.
		int radius = SbSystemUtils.pxFromDp(getContext(), ScanditSDKGlobals.getInstance(getContext()).getViewfinderCornerRadius());
		canvas.drawRoundRect(mBorderRect, radius, radius, mBorderPaint);
	}

}
