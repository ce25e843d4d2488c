/*
 * Stand-in for Baidu's location SDK (a device SDK that no registry serves): one position fix, in
 * Baidu's BD-09 coordinates, as LocationClient reports it.
 */
package com.baidu.location;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;

	public BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
