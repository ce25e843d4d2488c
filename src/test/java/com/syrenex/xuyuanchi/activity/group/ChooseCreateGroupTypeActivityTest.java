/*
 * Drives the new-group flow through the app's own screens as Ann. It goes from the main screen's
 * add menu to the plain group type and on to the member picker, then checks both the server's
 * Store record and the talk message Bob's separate device reads. The GroupTestSupport rule sets up
 * the servers, the three customers and Ann's login before each test.
 */
package com.syrenex.xuyuanchi.activity.group;

import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.click;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.open;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.received;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.row;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.toast;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.OtherDevice;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ChooseCreateGroupTypeActivityTest {
	@Rule
	public final GroupTestSupport app = new GroupTestSupport();

	@Test
	public void createsAPlainGroupOfTheChosenFriends() throws Exception {
		OtherDevice bob = new OtherDevice(app.servers, app.bob);
		AddGroupMemberActivity pick = GroupTestSupport.newGroup(app.mainScreen(), R.id.normal_group_layout);
		// Confirming with nobody picked only shows the empty-list toast; the picker stays where it
		// is.
		pick.findViewById(R.id.title_right_layout).performClick();
		assertEquals(pick.getString(R.string.list_is_empty), toast());

		ListView friends = (ListView) pick.findViewById(R.id.pinnedListView);
		// Rows are found by the name they show, so the list's order does not matter here.
		click(friends, row(friends, R.id.friend_name_tv, "Bob"));
		click(friends, row(friends, R.id.friend_name_tv, "Cy"));
		pick.findViewById(R.id.title_right_layout).performClick();
		// Lets the create call finish before the chat that follows it is taken from the picker.
		settle();
		ChatActivity chat = open(pick, ChatActivity.class);
		SessionModel session = chat.getIntent().getParcelableExtra("session");
		// The session id is used directly as the key of the group in the server's Store.
		Store.Group group = app.servers.store.groups.get(session.getSessionId());
		assertEquals(2, session.getSessionType());
		// The group's default name joins the picked nicknames with a comma, here "Bob,Cy".
		assertEquals("Bob,Cy", group.name);
		// Ann is a member though she was not picked, so her id is added to the two picks.
		assertEquals(new HashSet<Long>(Arrays.asList(app.ann.id, app.bob.id, app.cy.id)), group.members);

		// Bob's phone is told that Ann brought him in
		JSONObject joined = received(bob);
		// Bob's next talk message carries type 19 and the new group's id as its session id.
		assertEquals(19, joined.getInt("type"));
		assertEquals(group.id, joined.getLong("session_id"));
		assertEquals("Ann invited Bob, Cy to the group", joined.getString("content"));
	}
}
