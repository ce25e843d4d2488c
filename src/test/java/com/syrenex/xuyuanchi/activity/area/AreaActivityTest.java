/*
 * Tests the profile's area picker against test servers with a logged-in customer. chooseArea opens
 * the profile, taps the area row and drills through one AreaActivity per place, each opened from
 * the one before. It then closes the levels deepest first and last returns to the profile. The
 * test waits until the server-side profile holds the places joined by "-", then checks the profile
 * label.
 */
package com.syrenex.xuyuanchi.activity.area;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.ScreenSteps.back;
import static com.syrenex.xuyuanchi.ScreenSteps.open;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.personl.MeDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class AreaActivityTest {

	private StandIns servers;
	private Store.Customer ann;

	@Before
	public void setUp() throws Exception {
		// Each test gets fresh servers, and stopping them in tearDown keeps tests apart.
		servers = AppTestSupport.startServers();
		// The returned record is what the server updates, so area() reads the saved value from it.
		ann = AppTestSupport.logIn(servers, "13800000001", "Ann");
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	/** My area as the server keeps it. */
	private String area() {
		// Returns null until an area is saved, so the waits below simply keep polling until then.
		return ann.profile.has("area") ? ann.profile.get("area").getAsString() : null;
	}

	/** Waits for the level's list, then taps the place named so. */
	private static void choose(AreaActivity level, String place) throws InterruptedException {
		ListView list = (ListView) level.findViewById(R.id.listview);
		// The list fills asynchronously, so this waits for at least one row before searching.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The first row whose AreaEntity.area equals the place is clicked.
			if (place.equals(((AreaEntity) list.getAdapter().getItem(i)).area)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(place + " is not listed");
	}

	/** Opens the area screen from my profile and goes down through the places given. */
	private MeDetailActivity chooseArea(String... places) throws InterruptedException {
		MeDetailActivity me = Robolectric.buildActivity(MeDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeDetailActivity.class)).setup().get();
		me.findViewById(R.id.me_detail_my_area_layout).performClick();
		// One slot per place, so a call with no places would fail at levels[0].
		AreaActivity[] levels = new AreaActivity[places.length];
		levels[0] = open(me, AreaActivity.class);
		for (int i = 0; i < places.length; i++) {
			choose(levels[i], places[i]);
			// The last place opens no further level; with three places only levels 0 to 2 exist.
			if (i + 1 < places.length) {
				levels[i + 1] = open(levels[i], AreaActivity.class);
			}
		}
		// For three places this runs back(levels[1], levels[2]), then back(levels[0], levels[1]),
		// and finally back(me, levels[0]).
		for (int i = places.length - 1; i > 0; i--) {
			back(levels[i - 1], levels[i]);
		}
		back(me, levels[0]);
		return me;
	}

	@Test
	public void drillsDownToADistrictAndSavesIt() throws Exception {
		MeDetailActivity me = chooseArea("广东省", "广州市", "天河区");
		TextView area = (TextView) me.findViewById(R.id.me_detail_my_area);
		waitFor(() -> "广东省-广州市-天河区".equals(area()));
		assertEquals("广东省-广州市-天河区", area.getText().toString());

		// a city without districts ends the choice
		chooseArea("广东省", "东莞市");
		waitFor(() -> "广东省-东莞市".equals(area()));
	}
}
