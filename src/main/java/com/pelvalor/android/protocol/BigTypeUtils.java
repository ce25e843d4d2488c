package com.pelvalor.android.protocol;

/**
 * Conversions in big-endian order (most significant byte first), the order the frames are written
 * in.
 */
public class BigTypeUtils {

	private static long toLong(byte[] bytes, int count) {
		long value = 0;
		for (int i = 0; i < count; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	public static short byteToShort(byte[] bytes) {
		return (short) toLong(bytes, 2);
	}

	public static int bytesToInt(byte[] bytes) {
		return (int) toLong(bytes, 4);
	}

	public static long bytesToLong(byte[] bytes) {
		return toLong(bytes, 8);
	}
}
