package com.scandit.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageButton;

/**
 * Stand-in for the outside scanner base library (not served by any registry): an ImageButton that
 * shows its image rotated by a quarter turn in the legacy (landscape) layout.
 */
public class SbRotatableImageButton extends ImageButton {

	private final boolean mRotated;

	public SbRotatableImageButton(Context context, boolean rotated) {
		super(context);
		mRotated = rotated;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (mRotated && bitmap != null) {
			Matrix quarterTurn = new Matrix();
			quarterTurn.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), quarterTurn, true);
		}
		super.setImageBitmap(bitmap);
	}
}
