/*
 * Checks that the nearby-people screen, reached from the main screen's discover tab, lists a
 * customer whose position the server already has. Bob's position is recorded by a direct server
 * call made as him. Ann's device location is fixed through the "baidu.location" property before
 * she logs in. Her nearby list must then show exactly one row, Bob's.
 */
package com.syrenex.xuyuanchi.activity.nearby;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.StandIns;
import standin.Store;

/** Nearby people, opened from the main screen's discover tab. */
@RunWith(RobolectricTestRunner.class)
public class NearByPeopelActivityTest {
	private StandIns servers;
	private ServiceController<PushService> push;

	@Before
	public void startServers() throws Exception {
		servers = AppTestSupport.startServers();
	}

	@After
	public void stop() throws Exception {
		// The property is cleared before the servers and push service stop, so no later test sees
		// this location.
		System.clearProperty("baidu.location");
		AppTestSupport.stop(servers, push);
	}

	@Test
	public void theDiscoverTabShowsWhoStandsNear() throws Exception {
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		// Bob looked for people from his phone, some 60 m south of Ann (the app sends Gaode coordinates)
		AppTestSupport.call(servers, bob, "Nearby/Nearby/search", "latitude", "31.2244", "longitude", "121.4672");
		// Ann's own device position, which the screen reads when it searches.
		System.setProperty("baidu.location", "31.2310,121.4737");
		Store.Customer ann = AppTestSupport.loggedInBefore(servers, "13800000001", "Ann");
		push = AppTestSupport.pushService();
		TabMenuActivity tabs = AppTestSupport.mainScreen(servers, ann);

		tabs.findViewById(R.id.tab_discover_layout).performClick();
		tabs.findViewById(R.id.nearby_layout).performClick();
		NearByPeopelActivity nearby = ScreenSteps.open(tabs, NearByPeopelActivity.class);
		ListView people = (ListView) nearby.findViewById(R.id.listview);
		// The adapter is null until the first answer arrives, so the test waits for it and for
		// exactly one row.
		waitFor(() -> people.getAdapter() != null && people.getCount() == 1);
		View row = people.getAdapter().getView(0, null, people);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
	}
}
