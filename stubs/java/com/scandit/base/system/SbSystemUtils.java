package com.scandit.base.system;

import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for the outside scanner base library (not served by any registry): converts
 * density-independent pixels to pixels for the scanner's GUI.
 */
public class SbSystemUtils {

	public static int pxFromDp(Context context, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}
}
