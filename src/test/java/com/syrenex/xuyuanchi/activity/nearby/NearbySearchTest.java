package com.syrenex.xuyuanchi.activity.nearby;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.pelvalor.android.weight.utils.baidumap.IGetLocationListener;
import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.StandIns;

/**
 * The nearby search as NearByPeopelActivity (one of the core screens) runs it: the position from
 * the location source converted to Gaode coordinates, the search request with a sex filter, the
 * rows of its list, and clearing my position.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbySearchTest {

	private StandIns servers;

	@Before
	public void setUp() throws Exception {
		servers = AppTestSupport.startServers();
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
		System.clearProperty("baidu.location");
	}

	/** Logs in as a new customer standing at the BD-09 position "latitude,longitude". */
	private void standAt(String phone, String nickname, int sex, String position) {
		AppTestSupport.logIn(servers, phone, nickname).profile.addProperty("sex", sex + "");
		System.setProperty("baidu.location", position);
	}

	private static ArrayList<QYXUserEntity> search(int sex) throws InterruptedException {
		String[] here = new String[2];
		QYXApplication.getInstance_2().GetBaiduLoacationUtil().getGoogleLoaction(new IGetLocationListener() {
			@Override
			public void onSuccess(BDLocation location) {
				double[] gaode = BaiDuMapUtil.baiduToGaode(location.getLatitude(), location.getLongitude());
				here[0] = String.valueOf(gaode[0]);
				here[1] = String.valueOf(gaode[1]);
			}

			@Override
			public void onFail() {
			}
		});
		waitFor(() -> here[0] != null);
		GetNearByPeopleInvokeItem item = new GetNearByPeopleInvokeItem(here[1], here[0], sex);
		new HttpText(item).Start();
		assertEquals(0, item.getOutput().status);
		return item.getOutput().arrayList;
	}

	private static String names(ArrayList<QYXUserEntity> people) {
		StringBuilder names = new StringBuilder();
		for (QYXUserEntity person : people) {
			names.append(person.nickname).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void findsPeopleAroundAndNotThoseWhoClearedTheirPosition() throws Exception {
		standAt("13800000002", "Bob", 1, "31.2304,121.4737");
		assertEquals("", names(search(-1)));
		standAt("13800000003", "Cid", 0, "31.2404,121.4737");
		assertEquals("Bob", names(search(-1)));

		standAt("13800000001", "Ann", 0, "31.2310,121.4737");
		assertEquals("Bob", names(search(1)));
		ArrayList<QYXUserEntity> around = search(-1);
		assertEquals("Bob Cid", names(around));
		View row = new NearbyPeopleAdapter(RuntimeEnvironment.getApplication(), around).getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("Bob", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("67m", ((TextView) row.findViewById(R.id.geodistance)).getText().toString());
		ClearLocationInvokeItem clear = new ClearLocationInvokeItem();
		new HttpText(clear).Start();
		assertEquals(0, clear.getOutput().status);

		standAt("13800000004", "Dan", 1, "31.2300,121.4737");
		assertEquals("Bob Cid", names(search(-1)));
	}
}
