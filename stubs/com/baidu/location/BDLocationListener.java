/*
 * Stand-in for Baidu's location SDK (a device SDK that no registry serves): receives
 * LocationClient's fix, or null when it has none.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
