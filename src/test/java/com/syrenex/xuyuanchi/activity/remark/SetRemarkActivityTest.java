/*
 * Saves a friend's remark name, phone numbers and description through the remark screen, then
 * opens the screen again in edit mode and checks that the fields come back, both from what the app
 * kept and from the server's copy. Before each test Ann logs in, Bob is registered on the server,
 * and a row for Bob is written into the local friend table. Overwriting Bob's stranger-friends
 * JSON in the app config makes the next edit screen fill its fields from the server.
 */
package com.syrenex.xuyuanchi.activity.remark;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;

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
public class SetRemarkActivityTest {

	private StandIns servers;
	private Store.Customer bob;

	@Before
	public void setUp() throws Exception {
		servers = AppTestSupport.startServers();
		AppTestSupport.logIn(servers, "13800000001", "Ann");
		bob = servers.store.register("13800000002", "secret", "Bob");
		// Local friend row for Bob, from which the test later reads remarks_name back.
		FriendEntity friend = new FriendEntity();
		friend.cust_id = bob.id + "";
		friend.nick_name = "Bob";
		FriendDB.updateFriend(friend);
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	/**
	 * Text of an EditText on the screen, used for every field check.
	 */
	private static String text(SetRemarkActivity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void savesAFriendsRemarkAndReadsItBack() throws Exception {
		// opened as UserDetailActivity opens it for a first remark
		Intent first = new Intent(RuntimeEnvironment.getApplication(), SetRemarkActivity.class);
		first.putExtra("to_cust_id", bob.id + "");
		first.putExtra("userName", "Bob");
		SetRemarkActivity screen = Robolectric.buildActivity(SetRemarkActivity.class, first).setup().get();
		// A first remark starts from the userName extra.
		assertEquals("Bob", text(screen, R.id.remark_name));
		((EditText) screen.findViewById(R.id.remark_name)).setText("Captain Bob");
		((EditText) screen.findViewById(R.id.phone_edit2)).setText("021-555");
		((EditText) screen.findViewById(R.id.phone_edit4)).setText("021-777");
		((EditText) screen.findViewById(R.id.remark_describe_edit)).setText("met at sea");
		screen.findViewById(R.id.title_right_layout).performClick();
		waitFor(screen::isFinishing);
		// Saving writes the remark name into the local friend row.
		assertEquals("Captain Bob", FriendDB.getFriend(bob.id + "").remarks_name);

		// what this phone kept is gone: the edit screen reads the server's
		QYXApplication.config.setStrangerFriendsJson(bob.id + "", "");
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), SetRemarkActivity.class);
		edit.putExtra("to_cust_id", bob.id + "");
		edit.putExtra("is_update", true);
		SetRemarkActivity again = Robolectric.buildActivity(SetRemarkActivity.class, edit).setup().get();
		// The fields fill only once the server answers, so the test waits for a non-empty name.
		waitFor(() -> text(again, R.id.remark_name).length() > 0);
		assertEquals("Captain Bob", text(again, R.id.remark_name));
		// The two phones come back packed into the first fields in order: what was typed in fields
		// two and four shows in fields one and two.
		assertEquals("021-555", text(again, R.id.phone_edit1));
		assertEquals("021-777", text(again, R.id.phone_edit2));
		assertEquals("met at sea", text(again, R.id.remark_describe_edit));
	}

	@Test
	public void aPhoneTypedWithATrailingCommaOpensAgainFromThisPhoneAndFromTheServer() throws Exception {
		Intent first = new Intent(RuntimeEnvironment.getApplication(), SetRemarkActivity.class);
		first.putExtra("to_cust_id", bob.id + "");
		first.putExtra("userName", "Bob");
		SetRemarkActivity screen = Robolectric.buildActivity(SetRemarkActivity.class, first).setup().get();
		((EditText) screen.findViewById(R.id.phone_edit1)).setText("021-555,");
		screen.findViewById(R.id.title_right_layout).performClick();
		waitFor(screen::isFinishing);

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), SetRemarkActivity.class);
		edit.putExtra("to_cust_id", bob.id + "");
		edit.putExtra("is_update", true);
		// first from what this phone kept, then from the server's copy alone
		for (int i = 0; i < 2; i++) {
			SetRemarkActivity again = Robolectric.buildActivity(SetRemarkActivity.class, edit).setup().get();
			// The test waits on the loading view rather than on a field, because the first field
			// is expected to hold the same number on both passes.
			waitFor(() -> again.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
			assertEquals("021-555", text(again, R.id.phone_edit1));
			assertEquals("", text(again, R.id.phone_edit2));
			QYXApplication.config.setStrangerFriendsJson(bob.id + "", "");
		}
	}
}
