/*
 * Draws the banner image beside the viewfinder onto a canvas, placed from the shared globals'
 * scanning hot spot, viewfinder size and logo offsets. draw computes an anchor, sizes the logo at
 * 38 dp tall (1.5 times that on tablets) and three times as wide, and drawBitmap paints it,
 * rotated 270 degrees in legacy mode.
 */
package com.zenberix.scanditsdk.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zenberix.scanditsdk.ScanditSDKGlobals;
import com.scandit.base.system.SbDeviceProperties;
import com.scandit.base.system.SbSystemUtils;

public class ScanditSDKLogo {
	
	/**
	 * @param context The context used to access geometry properties
	 * @param canvas The canvas on which to paint
	 * @param width The width of the view
	 * @param height The height of the view
	 */
	public void draw(Context context, Canvas canvas, int width, int height) {
		
		int bannerX = 0;
		int bannerY = 0;
		
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(context);
		
		if (sdkGlobals.isLegacy()) {
			// Legacy mode swaps the axes: x comes from the hot spot's y and the viewfinder height,
			// and y is measured up from the bottom edge.
			bannerX = (int) (sdkGlobals.getScanningHotSpotY() * width + sdkGlobals.getViewfinderHeightForView(height, width) / 2) + sdkGlobals.getLogoYOffset();
			bannerY = (int) (height - (sdkGlobals.getScanningHotSpotX() * height + sdkGlobals.getViewfinderWidthForView(height, width) / 2)) - sdkGlobals.getLogoXOffset();
		} else {
			// The anchor sits half a viewfinder past the hot spot; hot spot x 0.5 on 1000 px with
			// a 600 px viewfinder gives 800.
			bannerX = (int) (sdkGlobals.getScanningHotSpotX() * width + sdkGlobals.getViewfinderWidthForView(width, height) / 2);
			bannerY = (int) (sdkGlobals.getScanningHotSpotY() * height + sdkGlobals.getViewfinderHeightForView(width, height) / 2);
			
			if (!sdkGlobals.isInPortraitMode()) {
				bannerX += sdkGlobals.getLogoXLandscapeOffset();
				bannerY += sdkGlobals.getLogoYLandscapeOffset();
			} else {
				bannerX += sdkGlobals.getLogoXOffset();
				bannerY+= sdkGlobals.getLogoYOffset();
			}
		}

		int logoHeight = SbSystemUtils.pxFromDp(context, 38);
		if(SbDeviceProperties.isTabletDevice(context)) {
			logoHeight = (int)(logoHeight * 1.5);
		}
		
		int logoWidth = (int) (3.f * logoHeight);
		
		if (sdkGlobals.isLegacy()) {
			// The 5 dp nudge moves the anchor up in legacy mode and right otherwise.
			bannerY = bannerY - SbSystemUtils.pxFromDp(context, 5);
		} else {
			bannerX = bannerX + SbSystemUtils.pxFromDp(context, 5);
		}
		
		Bitmap logoBitmap = sdkGlobals.getBannerImage(context, logoWidth, logoHeight);
		
		if (logoBitmap != null) {
			if (sdkGlobals.isLegacy()) {
				// Rotating 270 degrees about the start point turns the width upward, so starting
				// at bannerY + logoWidth makes the logo span bannerY to bannerY + logoWidth;
				// otherwise its right edge ends at bannerX.
				drawBitmap(context, logoBitmap, bannerX, bannerY + logoWidth, logoWidth, logoHeight, false, canvas);
			} else {
				drawBitmap(context, logoBitmap, bannerX - logoWidth, bannerY, logoWidth, logoHeight, false, canvas);
			}
		}
	}
	
	private void drawBitmap(Context context, Bitmap bitmap, int x, int y, int targetW, int targetH, boolean antiAlias, Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(antiAlias);
		// The save/restore pair keeps the rotation from carrying over to later drawing on this
		// canvas.
		canvas.save();
		
		ScanditSDKGlobals sdkGlobals = ScanditSDKGlobals.getInstance(context);
		
		if (sdkGlobals.isLegacy()) {
			canvas.rotate(270, x, y);	
		}
		
		Rect target = new Rect(x, y, x + targetW, y + targetH);
		// A null source rectangle scales the whole bitmap into target.
		canvas.drawBitmap(bitmap, null, target, paint);
		canvas.restore();
	}
}
