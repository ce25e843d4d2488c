/*
 * Stand-in for Baidu's map SDK (a device and renderer SDK that no registry serves): a change of
 * the map's centre or zoom level (null where it keeps the current one).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng mTarget;
	final Float mZoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		mTarget = target;
		mZoom = zoom;
	}
}
