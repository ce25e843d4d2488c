/*
 * Static helpers used across the app: MD5 hashing, dp-to-pixel conversion, reading and copying
 * whole files, network checks, measuring and trimming text in which non-ASCII characters count
 * double, showing and hiding the soft keyboard, and launching activities. The methods keep no
 * state between calls. The only shared member is the precompiled address pattern.
 */
package com.quavivia.android.http.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Two alternatives are tried. The first is one or more labels, each ending in a dot, then a
	 * top-level part of two or more letters, with the scheme optional. The second is four dotted
	 * groups of one to three digits, and there the scheme is required. Port and path are optional
	 * in both. The pattern has no case-insensitive flag, so only lower-case host letters match.
	 */
	private static final Pattern URL_PATTERN = Pattern.compile(
			"^((https?|ftp)://)?([a-z0-9-]+\\.)+[a-z]{2,}(:\\d+)?(/\\S*)?$|^((https?|ftp)://)(\\d{1,3}\\.){3}\\d{1,3}(:\\d+)?(/\\S*)?$");

	/**
	 * Lower-case hex md5 of the UTF-8 bytes; null gives "".
	 */
	public static String md5(String str) {
		// Null input and any exception thrown while hashing both give the empty string.
		if (str == null) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns the signed byte into 0..255, so %02x writes exactly two
				// digits. For example, byte -1 gives "ff", and the 16 digest bytes give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel. For example, 5
		// dip at density 1.5 is 7.5 + 0.5 = 8.0, which gives 8.
		return (int) (dip * scale + 0.5f);
	}

	public static byte[] getBytesFromFile(File file) throws IOException {
		// The whole file is buffered in memory. The finally closes the stream whether reading
		// succeeds or throws, and any IOException reaches the caller.
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Creates or overwrites the destination. Any IOException, including a missing source, is only
	 * printed, and the method returns normally.
	 */
	public static void copyFile(String from, String to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// The output is closed in its own finally and the input in the outer one, so
					// each stream is released even when a read or write throws.
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getCurrentTimeMills() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 0 no network, 1 wifi, 2 a 2G mobile network, 3 a faster mobile network.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Every connected type other than mobile gives 1, not only wifi.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		// Mobile subtypes not listed above, including unknown ones, give 3.
		default:
			return 3;
		}
	}

	/**
	 * Whether the text is a web address, with or without its scheme.
	 */
	public static boolean getUrl(String str) {
		// Whitespace at both ends is trimmed before matching; null gives false.
		return str != null && URL_PATTERN.matcher(str.trim()).matches();
	}

	/**
	 * Length in which a Chinese (non-ASCII) character counts 2.
	 */
	public static int String_length(String value) {
		int length = 0;
		// A null value throws. Example: "ab中" counts 1 + 1 + 2 = 4.
		for (int i = 0; i < value.length(); i++) {
			length += value.charAt(i) > 127 ? 2 : 1;
		}
		return length;
	}

	/**
	 * The longest start of str whose String_length is at most length.
	 */
	public static String getStringByLength(int length, String str) {
		int count = 0;
		// The loop stops before the character that first pushes the count past length, so a
		// double-width character is never kept in part. For length 3, "a中b" counts 1, 3 and 4, and
		// the result is "a中". A length of zero or less gives "".
		for (int i = 0; i < str.length(); i++) {
			count += str.charAt(i) > 127 ? 2 : 1;
			if (count > length) {
				return str.substring(0, i);
			}
		}
		return str;
	}

	/**
	 * Chinese brackets and punctuation to their Latin forms, so that text wraps evenly.
	 */
	public static String StringFilter(String str) {
		if (str == null) {
			return null;
		}
		// replaceAll takes regular expressions, but none of these four characters is special in a
		// regex, so each is replaced literally.
		return str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
	}

	/**
	 * Full-width characters to half-width (the ideographic space to a space).
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Example: 65281 - 65248 = 33. Every char strictly between 65280 and 65375 is shifted
			// by this same offset, and all other chars are kept as they are.
			if (c[i] == 12288) {
				c[i] = ' ';
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	public static void hideSoftKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(EditText editText) {
		// Focus is requested first because the input method shows the keyboard for the focused
		// view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// Extras are copied only when a bundle is given; a null bundle launches the activity with
		// none.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
