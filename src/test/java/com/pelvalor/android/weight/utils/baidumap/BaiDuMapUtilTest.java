package com.pelvalor.android.weight.utils.baidumap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiDuMapUtilTest {

	private final List<String> results = new ArrayList<String>();
	private final IGetLocationListener listener = new IGetLocationListener() {

		@Override
		public void onSuccess(BDLocation location) {
			results.add(location.getLatitude() + "," + location.getLongitude());
		}

		@Override
		public void onFail() {
			results.add("fail");
		}
	};

	@After
	public void tearDown() {
		System.clearProperty(LocationClient.SETTING);
	}

	@Test
	public void configuredLocationReachesTheListener() {
		BaiDuMapUtil util = new BaiDuMapUtil(RuntimeEnvironment.getApplication());
		System.setProperty(LocationClient.SETTING, "31.2304,121.4737");
		util.getLoaction(listener);
		System.setProperty(LocationClient.SETTING, "nowhere");
		util.getGoogleLoaction(listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[31.2304,121.4737, fail]", results.toString());

		// Gaode (GCJ-02) to Baidu (BD-09) moves a point about 0.006 north and 0.0065 east, and back
		double[] baidu = BaiDuMapUtil.gaodeToBaidu(31.2304, 121.4737);
		assertEquals(31.2304 + 0.006, baidu[0], 0.002);
		assertEquals(121.4737 + 0.0065, baidu[1], 0.002);
		double[] gaode = BaiDuMapUtil.baiduToGaode(baidu[0], baidu[1]);
		assertEquals(31.2304, gaode[0], 1e-5);
		assertEquals(121.4737, gaode[1], 1e-5);
	}
}
