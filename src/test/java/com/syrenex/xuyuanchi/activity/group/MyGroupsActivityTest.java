/*
 * Checks that the "my groups" screen lists only the groups the main-screen customer belongs to,
 * badges the group made through the special-chat call, and opens a chat for a tapped row. Groups
 * are first set up by server calls made as Ann and Bob through GroupTestSupport. The screen is
 * then reached from the contacts tab, and each adapter row is read back into a name string.
 * Tapping one row must start ChatActivity with a session for that group's id.
 */
package com.syrenex.xuyuanchi.activity.group;

import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.click;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.open;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.row;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGroupsActivityTest {
	@Rule
	public final GroupTestSupport app = new GroupTestSupport();

	@Test
	public void listsTheGroupsIAmInAndOpensOnesChat() throws Exception {
		app.group("Club");
		// Made through the SpecialChat path with an amount, this is the only group expected to
		// show the funds badge.
		app.as(app.ann, "Chat/SpecialChat/createChat", "chatname", "Fund", "custids", app.cy.id + "", "amount", "5");
		String bobs = app.as(app.bob, "Chat/Chat/createChat", "chatname", "Sailors", "custids", app.ann.id + "")
				.getAsJsonObject("data").get("chatid").getAsString();
		app.as(app.bob, "Chat/Chat/createChat", "chatname", "Divers", "custids", app.cy.id + "");
		// This group is deleted right after it is made, so the list must leave it out.
		String gone = app.group("Gone");
		app.as(app.ann, "Chat/Chat/deleteChat", "chatid", gone);

		TabMenuActivity tabs = app.mainScreen();
		GroupTestSupport.contacts(tabs).findViewById(R.id.my_groups_layout).performClick();
		MyGroupsActivity groups = open(tabs, MyGroupsActivity.class);
		// The list loads asynchronously, so rows are read only after pending work has settled.
		settle();
		ListView list = (ListView) groups.findViewById(R.id.listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built straight from the adapter with no recycled view, so an item is
			// counted even if it is not laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			// The " (funds)" suffix is added only when the badge is visible, so one string checks
			// both the name and the badge, for example "Fund (funds)".
			names.add(((TextView) row.findViewById(R.id.my_groups_name)).getText()
					+ (row.findViewById(R.id.funds_group_tv).getVisibility() == View.VISIBLE ? " (funds)" : ""));
		}
		// Divers has no Ann in it and Gone was deleted, so neither may appear, and the order must
		// match too.
		assertEquals(Arrays.asList("Club", "Fund (funds)", "Sailors"), names);

		// The row is found by its name rather than its index, so the tap does not depend on list
		// order.
		click(list, row(list, R.id.my_groups_name, "Sailors"));
		ChatActivity chat = open(groups, ChatActivity.class);
		SessionModel session = chat.getIntent().getParcelableExtra("session");
		// The chat's session must carry the chatid that Bob's createChat call returned.
		assertEquals(bobs, session.getSessionId() + "");
		assertEquals(2, session.getSessionType());
		assertEquals("Sailors", chat.getIntent().getStringExtra("stranger_name"));
	}
}
