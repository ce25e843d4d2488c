/*
 * Starts the servers before each test and stops them, together with the push service, afterwards.
 * The test registers two customers and saves the second customer's QR code, fetched from the
 * server, as a gallery picture. It then logs in as the first customer and scans that picture from
 * the contacts tab's menu. It expects the scanner to finish and open the second customer's detail
 * screen, showing the name and an add-friend button.
 */
package com.syrenex.xuyuanchi.zxing;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.entities.PopupEntity;
import com.syrenex.xuyuanchi.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandIns;
import standin.Store;

/**
 * Scanning a picture of another customer's QR code from the contacts' menu, which opens that
 * customer.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	private StandIns servers;
	/**
	 * Set only once the test launches the app, so it is still null at teardown if the test fails
	 * earlier.
	 */
	private ServiceController<PushService> push;

	@Before
	public void start() throws Exception {
		servers = AppTestSupport.startServers();
	}

	@After
	public void stop() throws Exception {
		AppTestSupport.stop(servers, push);
	}

	@Test
	public void aPictureOfAUsersCodeOpensTheUser() throws Exception {
		Store.Customer ann = servers.store.register("13800000001", "secret", "Ann");
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		// Bob's code, as his own app shows it, in a picture in Ann's gallery
		ScreenSteps.galleryPicture("bob.png", AppTestSupport.fetch(servers, bob, "Cust/Cust/getCustQRCode"));
		// Login comes before launch, which starts the push service that teardown stops.
		AppTestSupport.logIn(ann);
		push = AppTestSupport.launch(servers, ann);
		TabMenuActivity main = AppTestSupport.mainScreen();
		View contacts = AppTestSupport.contactsTab(main);

		contacts.findViewById(R.id.title_right_iv_layout).performClick();
		// The menu is a popup window, outside the activity's view tree, so it is reached through
		// the application's latest popup.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		// the scan entry (its type 4 is what the menu's click compares)
		int scanRow = 0;
		// Searching rows by type keeps the test independent of the menu's row order.
		while (((PopupEntity) menu.getAdapter().getItem(scanRow)).type != 4) {
			scanRow++;
		}
		shadowOf(menu).performItemClick(scanRow);
		CaptureActivity scan = ScreenSteps.open(main, CaptureActivity.class);
		// the sound the scanner plays on a find
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The title's right button opens the picture picker. Index 0 is the one saved gallery
		// picture.
		scan.findViewById(R.id.title_right_layout).performClick();
		ScreenSteps.pickPicture(scan, 0);
		// Decoding runs asynchronously, and the scanner finishes only after it finds a code.
		waitFor(scan::isFinishing);
		UserDetailActivity user = ScreenSteps.open(scan, UserDetailActivity.class);
		TextView name = (TextView) user.findViewById(R.id.user_detail_name);
		// The name comes from the server after the screen opens, so the test polls for it.
		waitFor(() -> "Bob".equals(name.getText().toString()));
		// The add-friend button is visible because the two customers are not yet friends.
		assertEquals(View.VISIBLE, user.findViewById(R.id.apply_add_friends_btn).getVisibility());
	}
}
