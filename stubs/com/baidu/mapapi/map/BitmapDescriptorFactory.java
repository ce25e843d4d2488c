/*
 * Stand-in for Baidu's map SDK (a device and renderer SDK that no registry serves): makes a
 * marker's picture from a drawable resource.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
