/*
 * Reads the clock as epoch milliseconds or as whole epoch seconds.
 */
package com.pelvalor.android.utilities;

public class DateUtils {

	public static long getCurrentMills() {
		return System.currentTimeMillis();
	}

	public static long getCurrentSeconds() {
		// Integer division drops the fraction, so 1999 ms gives 1 s.
		return System.currentTimeMillis() / 1000;
	}
}
