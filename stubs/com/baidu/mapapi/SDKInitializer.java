/*
 * Stand-in for Baidu's map SDK (a device and renderer SDK that no registry serves): there is
 * nothing to set up before a MapView is made.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
