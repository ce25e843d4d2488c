package com.pelvalor.android.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Conversions in the host's byte order (least significant byte first on a little-endian host),
 * the counterpart of BigTypeUtils; strings are UTF-8.
 */
public class TypeUtils {

	private static long toLong(byte[] bytes, int count) {
		long value = 0;
		boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
		for (int k = 0; k < count; k++) {
			value = (value << 8) | (bytes[little ? count - 1 - k : k] & 0xFF);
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
