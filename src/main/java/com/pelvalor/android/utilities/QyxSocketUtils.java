/*
 * Provides a lazily created shared instance with two independent helpers: an MD5 hex digest of a
 * string, and a check of whether Wi-Fi or mobile data is connected.
 */
package com.pelvalor.android.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class QyxSocketUtils {

	private static QyxSocketUtils mQyxSocketUtils;

	public static QyxSocketUtils getInstance() {
		if (mQyxSocketUtils == null) {
			mQyxSocketUtils = new QyxSocketUtils();
		}
		return mQyxSocketUtils;
	}

	/**
	 * 得到32位的md5值
	 * 
	 * @param str
	 * @return
	 */

	public String md5(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5"); // 生成一个MD5对象
			// getBytes() uses the platform default charset, so the digest of non-ASCII text
			// depends on that charset; a null str throws.
			byte[] b = md5.digest(str.getBytes()); // 计算摘要
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				int n = b[i];
				// Java bytes are signed, so adding 256 maps, for example, -1 to 255 and
				// toHexString then yields "ff".
				if (n < 0) {
					n += 256;
				}
				String hexval = Integer.toHexString(n);
				// A value such as 10 gives "a" and is padded to "0a", keeping the result at 32
				// characters for MD5's 16 bytes.
				if (hexval.length() == 1) {
					buf.append(0);
				}
				buf.append(hexval);
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 判断网络状态是否连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Wi-Fi is checked first; mobile is consulted only when Wi-Fi is not connected, and a null
		// mobile NetworkInfo yields a null state and so false.
		NetworkInfo.State wifiState = connectivity.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (NetworkInfo.State.CONNECTED == wifiState) {
			return true;
		} else {
			NetworkInfo mobileInfo = connectivity.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State networkState = mobileInfo == null ? null : mobileInfo.getState();
			if (NetworkInfo.State.CONNECTED == networkState) {
				return true;
			}
		}
		return false;
	}
}
