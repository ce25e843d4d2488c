/*
 * Converts dp to pixels, and reads the size of an activity's default display in pixels.
 */
package com.pelvalor.android.weight.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to pixels, and the screen's size in pixels.
 */
public class QyxWeightDensityUtils {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds a positive result to the nearest pixel: 36 dp at
		// density 2.625 is 94.5, which becomes 95.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		// Each call fills a new metrics object, so it reports the display as it is at that moment.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
