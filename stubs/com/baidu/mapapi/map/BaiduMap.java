/*
 * Stand-in for Baidu's map SDK (a device and renderer SDK that no registry serves): draws nothing;
 * it keeps the markers, centre, zoom level and own position it is given.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	LatLng mTarget;
	float mZoom = 12;
	boolean mMyLocationEnabled;
	MyLocationData mMyLocationData;

	public void addOverlay(MarkerOptions marker) {
		mMarkers.add(marker);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update.mTarget != null) {
			mTarget = update.mTarget;
		}
		if (update.mZoom != null) {
			mZoom = update.mZoom;
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}
}
