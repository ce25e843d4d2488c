/*
 * Stand-in for Baidu's map SDK (a device and renderer SDK that no registry serves): a marker's
 * picture, kept as its drawable resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
