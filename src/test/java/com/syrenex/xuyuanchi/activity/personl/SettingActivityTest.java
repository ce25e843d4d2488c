/*
 * Drives the settings screen's three message toggles from the app's main screen, checks that their
 * states survive reopening the screen, and then checks that with new-message notices off an
 * incoming message raises the unread count on the tab without posting any notification. Servers
 * start before each test and stop afterwards together with the push service. The push field is
 * only assigned inside the test, so the teardown passes whatever was set by then.
 */
package com.syrenex.xuyuanchi.activity.personl;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.OtherDevice;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandIns;
import standin.Store;

/** The message toggles of the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private StandIns servers;
	/**
	 * Push service controller created inside the test so that incoming messages can arrive; it is
	 * kept in a field so the teardown can stop it along with the servers.
	 */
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
	 * Reads which drawable resource the toggle's ImageView was given, through the Robolectric
	 * shadow, so a state is compared with the on and off drawable ids rather than by pixels.
	 */
	private static int toggle(SettingActivity settings, int id) {
		return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theTogglesAreStoredAndWithNoticesOffAMessagePostsNoNotification() throws Exception {
		Store.Customer ann = AppTestSupport.loggedInBefore(servers, "13800000001", "Ann");
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		push = AppTestSupport.pushService();
		TabMenuActivity tabs = AppTestSupport.mainScreen(servers, ann);
		SettingActivity settings = AppTestSupport.settings(tabs);
		settings.findViewById(R.id.shake_btn).performClick();
		settings.findViewById(R.id.voice_btn).performClick();
		settings.findViewById(R.id.new_msg_notic_btn).performClick();
		// Turning new-message notices off hides the shake row right away.
		assertEquals(View.GONE, settings.findViewById(R.id.shake_layout).getVisibility());
		settings.finish();

		// Reopening from the same tabs builds a fresh screen, so the toggle images must come from
		// stored settings and not from the finished instance's views.
		settings = AppTestSupport.settings(tabs);
		assertEquals(R.drawable.img_button_toggle_on, toggle(settings, R.id.shake_btn));
		assertEquals(R.drawable.img_button_toggle_off, toggle(settings, R.id.voice_btn));
		assertEquals(R.drawable.img_button_toggle_off, toggle(settings, R.id.new_msg_notic_btn));
		// With notices off, the voice row is hidden as well as the shake row.
		assertEquals(View.GONE, settings.findViewById(R.id.voice_layout).getVisibility());

		// The friendship is set in the server store directly so that Bob's message to Ann is
		// accepted, and the send answers HTTP 200.
		servers.store.befriend(ann.id, bob.id);
		assertEquals(200, new OtherDevice(servers, bob).send(ann, "hi Ann"));
		TextView unread = (TextView) tabs.findViewById(R.id.tab_msg_count);
		// Waiting for the tab badge to read 1 proves the message reached Ann's app before the
		// empty notification list is checked. Checking earlier could pass only because nothing had
		// arrived yet.
		waitFor(() -> "1".equals(unread.getText().toString()));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
