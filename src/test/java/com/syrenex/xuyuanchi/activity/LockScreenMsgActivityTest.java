/*
 * Follows a message from a friend to a customer whose screen is off. The push connection delivers
 * it and the app opens LockScreenMsgActivity. A second message joins that open list on top, and
 * closing the screen resets the current page kept in ShareData.
 */
package com.syrenex.xuyuanchi.activity;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.OtherDevice;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.ShareData;
import com.syrenex.xuyuanchi.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import standin.StandIns;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class LockScreenMsgActivityTest {
	private StandIns servers;
	private ServiceController<PushService> push;

	@Before
	public void startServers() throws Exception {
		servers = AppTestSupport.startServers();
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, push);
	}

	/**
	 * Builds a fresh row view for position from the list's adapter, passing no view to reuse, and
	 * returns the text of the child with the given id; position 0 is the top row.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void aMessageWhileTheScreenIsOffOpensTheLockScreenNewestFirst() throws Exception {
		Store.Customer ann = servers.store.register("13800000001", "secret", "Ann");
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		servers.store.befriend(ann.id, bob.id);
		AppTestSupport.logIn(ann);
		push = AppTestSupport.launch(servers, ann);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// getNextStartedActivity takes the main screen's Intent off the application's started
		// queue, so the later wait for a started activity can only see what the message opens.
		ActivityController<TabMenuActivity> main = Robolectric.buildActivity(TabMenuActivity.class, app.getNextStartedActivity()).setup();
		// the screen goes off: the main screen is left in the background
		main.pause().stop();
		// The shadow PowerManager now reports the device as not interactive, which is the
		// screen-off state the test needs.
		shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

		OtherDevice bobsPhone = new OtherDevice(servers, bob);
		assertEquals(200, bobsPhone.send(ann, "hello"));
		// peekNextStartedActivity leaves the Intent queued, and the next line takes it.
		waitFor(() -> app.peekNextStartedActivity() != null);
		Intent opened = app.getNextStartedActivity();
		assertEquals(LockScreenMsgActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<LockScreenMsgActivity> controller = Robolectric.buildActivity(LockScreenMsgActivity.class, opened).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.new_msg_listview);
		// Once set up, the lock screen records itself as the current page in the ShareData
		// singleton; destroying it at the end sets that back to PAGE_NULL.
		assertEquals(QYXApplication.PAGE.PAGE_LOCKE_SCREEN, ShareData.getInstance().getCurPage());
		assertEquals("Bob", row(list, 0, R.id.name_tv));
		assertEquals("hello", row(list, 0, R.id.content_tv));

		// the next message joins the open screen, on top
		assertEquals(200, bobsPhone.send(ann, "are you there?"));
		// The count is polled because the second message arrives asynchronously over the push
		// connection. No new lock screen is started for it; the open one grows its list.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("are you there?", row(list, 0, R.id.content_tv));
		assertEquals("hello", row(list, 1, R.id.content_tv));

		controller.pause().stop().destroy();
		assertEquals(QYXApplication.PAGE.PAGE_NULL, ShareData.getInstance().getCurPage());
	}
}
