/*
 * Converts dip to pixels with the display density.
 */
package org.quatetix.library.util;

import android.content.Context;

/**
 * Unit conversion between dip and pixels.
 */
public class ConversionUtil {

	/** dip转像素，四舍五入 */
	public static int convertDipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds: 3 dip at density 1.5 gives 4.5, then 5.
		return (int) (dip2px(context, dip) + 0.5f);
	}

	/** dip转像素 */
	public static float dip2px(Context context, float dip) {
		return dip * context.getResources().getDisplayMetrics().density;
	}
}
