package com.quavivia.android.http.common;

import android.os.Environment;

import java.io.File;

public class SystemUtil {
	/**
	 * The external storage root with a trailing separator, e.g. "/sdcard/".
	 */
	public static String GetExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
}
