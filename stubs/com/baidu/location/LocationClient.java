/*
 * Stand-in for Baidu's location SDK client (a device SDK that no registry serves). It has no
 * positioning of its own: start() reports one fix, read from the system property
 * "baidu.location" ("latitude,longitude" in decimal degrees, BD-09; 39.915,116.404 when unset),
 * to the registered listeners on the main thread, or null when the value is not two numbers.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String SETTING = "baidu.location";
	private static final String DEFAULT_LOCATION = "39.915,116.404";

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
		final BDLocation location = readSetting();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					if (mStarted) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	private static BDLocation readSetting() {
		String[] parts = System.getProperty(SETTING, DEFAULT_LOCATION).split(",");
		try {
			return parts.length == 2 ? new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
