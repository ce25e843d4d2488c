/*
 * Stand-in for Baidu's map SDK (a device and renderer SDK that no registry serves): the user's own
 * position, for the map's location layer.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

	final double mLatitude;
	final double mLongitude;

	MyLocationData(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public static class Builder {

		private double mLatitude;
		private double mLongitude;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(mLatitude, mLongitude);
		}
	}
}
