package com.pelvalor.android.activity;

import com.pelvalor.android.utilities.QyxSocketUtils;

import java.math.BigInteger;

/**
 * Message numbers are unsigned 64-bit values written in decimal. The frames carry them as signed
 * longs, so a number above Long.MAX_VALUE comes back negative and getNoSignKey restores it.
 */
public class QuaviViaKeyUtilis {

	private static final BigInteger TWO_TO_64 = BigInteger.ONE.shiftLeft(64);

	/**
	 * The first 8 bytes of the MD5 of str, as an unsigned decimal number.
	 */
	public static String get_sign64(String str) {
		String md5 = QyxSocketUtils.getInstance().md5(str);
		return new BigInteger(md5.substring(0, 16), 16).toString();
	}

	/**
	 * The unsigned form of a message number: "-1" gives "18446744073709551615". Other text is
	 * returned as it is.
	 */
	public static String getNoSignKey(String key) {
		try {
			BigInteger value = new BigInteger(key);
			return (value.signum() < 0 ? value.add(TWO_TO_64) : value).toString();
		} catch (NumberFormatException e) {
			return key;
		}
	}
}
