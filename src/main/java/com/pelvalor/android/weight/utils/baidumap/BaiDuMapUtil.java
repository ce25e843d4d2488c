package com.pelvalor.android.weight.utils.baidumap;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * The device's position from Baidu's location client, one fix per call, in Baidu's BD-09
 * coordinates; and conversions between BD-09 and the GCJ-02 coordinates of Gaode (and Google's
 * maps in China). Coordinate pairs are [latitude, longitude].
 */
public class BaiDuMapUtil {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private final Context mContext;

	public BaiDuMapUtil(Context context) {
		mContext = context;
	}

	/** For the Baidu map. */
	public void getLoaction(IGetLocationListener listener) {
		requestLocation(listener);
	}

	/** For the nearby search, which converts the fix with baiduToGaode. */
	public void getGoogleLoaction(IGetLocationListener listener) {
		requestLocation(listener);
	}

	private void requestLocation(final IGetLocationListener listener) {
		final LocationClient client = new LocationClient(mContext);
		client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				if (location != null) {
					listener.onSuccess(location);
				} else {
					listener.onFail();
				}
			}
		});
		client.start();
	}

	public static double[] baiduToGaode(double latitude, double longitude) {
		double x = longitude - 0.0065;
		double y = latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

	public static double[] gaodeToBaidu(double latitude, double longitude) {
		double z = Math.sqrt(longitude * longitude + latitude * latitude) + 0.00002 * Math.sin(latitude * X_PI);
		double theta = Math.atan2(latitude, longitude) + 0.000003 * Math.cos(longitude * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}
}
