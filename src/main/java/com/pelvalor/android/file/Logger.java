package com.pelvalor.android.file;

import android.util.Log;

/**
 * The IM library's log, written to logcat.
 */
public class Logger {
	private static final String TAG = "Logger";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
