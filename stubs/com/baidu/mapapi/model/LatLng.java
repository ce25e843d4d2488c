/*
 * Stand-in for Baidu's map SDK (a device and renderer SDK that no registry serves): a point in
 * Baidu's BD-09 coordinates.
 */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
