package com.obvofen.shapeshuffle;

import android.content.Context;

/**
 * Small helpers for sizing views.
 */
public class UiUtil {

	/**
	 * Converts density-independent pixels to pixels for this display, rounded to the nearest
	 * pixel.
	 */
	public static int dpToPixels(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
