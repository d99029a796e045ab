/*
 * Bitmap helpers: plain or density-scaled decoding of drawable resources, and conversion from dp
 * to pixels using the screen density.
 */
package com.quavivio.obdcardoctor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class BitmapUtils {

	public static Bitmap decodeResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** Decodes resId scaled for a screen of the given density (1.0 is mdpi). */
	public static Bitmap decodeResource(Context context, int resId, float density) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Target density is in dpi: density 2.0 gives 2 × 160 = 320.
		options.inTargetDensity = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	public static float convertDpToPixel(Context context, float dp) {
		// For example, 20 dp at density 1.5 is 30 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
