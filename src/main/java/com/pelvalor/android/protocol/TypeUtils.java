package com.pelvalor.android.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Conversions in little-endian order (least significant byte first), the counterpart of
 * BigTypeUtils; strings are UTF-8.
 */
public class TypeUtils {

	private static long toLong(byte[] bytes, int count) {
		long value = 0;
		for (int i = count - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	public static short byteToShort(byte[] bytes) {
		return (short) toLong(bytes, 2);
	}

	public static int byteToInt(byte[] bytes) {
		return (int) toLong(bytes, 4);
	}

	public static long byteToLong(byte[] bytes) {
		return toLong(bytes, 8);
	}

	public static byte[] stringToByte(String str) throws UnsupportedEncodingException {
		return str.getBytes("UTF-8");
	}

	public static String bytesToString(byte[] bytes) {
		return new String(bytes, Charset.forName("UTF-8"));
	}
}
