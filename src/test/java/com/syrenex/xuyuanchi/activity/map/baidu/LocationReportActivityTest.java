/*
 * Sets the device location through the "baidu.location" system property, given as "lat,lng". The
 * report screen must show that place and return it as its result. The navigation screen, opened
 * with the returned coordinates, must show the sent place even after the current location has
 * moved. The property is cleared after the test.
 */
package com.syrenex.xuyuanchi.activity.map.baidu;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationReportActivityTest {

	@After
	public void clearLocation() {
		// Cleared so that no later test runs with a fixed location.
		System.clearProperty("baidu.location");
	}

	@Test
	public void sendsMyPlaceWhichNavigationShows() throws Exception {
		// The screen reads this property as its current position.
		System.setProperty("baidu.location", "31.2304,121.4737");
		// opened as ChatActivity opens it to send a location
		LocationReportActivity report = Robolectric.buildActivity(LocationReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), LocationReportActivity.class)).setup().get();
		TextView address = (TextView) report.findViewById(R.id.map_bubbleText);
		waitFor(() -> address.length() > 0);
		// The coordinates are shown with six decimals, so 31.2304 becomes "31.230400".
		assertEquals("31.230400,121.473700", address.getText().toString());
		report.findViewById(R.id.title_right_layout).performClick();
		// The right title button ends the screen with RESULT_OK, and its result extras are what a
		// chat would send.
		assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
		Bundle sent = shadowOf(report).getResultIntent().getExtras();
		assertEquals("31.230400,121.473700", sent.getString("addr"));

		// the location message, opened as ChatItemDataManager opens it, from another place
		System.setProperty("baidu.location", "39.915,116.404");
		Intent look = new Intent(RuntimeEnvironment.getApplication(), LocationNavigationActivity.class);
		// The returned doubles are passed on as strings, as the extras are put here.
		look.putExtra("mineLat", sent.getDouble("locationlat") + "");
		look.putExtra("mineLng", sent.getDouble("locationlng") + "");
		LocationNavigationActivity navigation = Robolectric.buildActivity(LocationNavigationActivity.class, look).setup().get();
		TextView shown = (TextView) navigation.findViewById(R.id.map_bubbleText);
		waitFor(() -> shown.length() > 0);
		assertEquals("31.230400,121.473700", shown.getText().toString());
	}
}
