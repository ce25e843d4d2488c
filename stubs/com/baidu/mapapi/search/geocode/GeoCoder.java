/*
 * Stand-in for Baidu's map SDK (a device and renderer SDK that no registry serves): it has no
 * address data, so it answers a point's address with the point's coordinates as text,
 * "latitude,longitude".
 */
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

public class GeoCoder {

	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		String address = String.format(Locale.ROOT, "%.6f,%.6f", option.mLocation.latitude, option.mLocation.longitude);
		mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(option.mLocation, address));
	}

	public void destroy() {
		mListener = null;
	}
}
