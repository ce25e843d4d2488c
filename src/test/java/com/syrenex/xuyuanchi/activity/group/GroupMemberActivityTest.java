/*
 * Covers the member list reached from the group detail: it lists the members and opens one, and it
 * lets the manager hand the group to another member. Each group comes from app.group, so Ann
 * manages it with Bob and Cy as members, and changes are checked against the server's Store.
 */
package com.syrenex.xuyuanchi.activity.group;

import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.click;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.open;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.row;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.text;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberActivityTest {
	@Rule
	public final GroupTestSupport app = new GroupTestSupport();

	@Test
	public void listsTheMembersAndOpensOne() throws Exception {
		String chatId = app.group("Club");
		GroupDetailActivity detail = app.detail(chatId);
		// This row of the detail opens the full member list.
		detail.findViewById(R.id.talk_detail_max_layout).performClick();
		GroupMemberActivity list = open(detail, GroupMemberActivity.class);
		settle();
		// The title counts three members, Ann included.
		assertEquals("群成员(3)", text(list, R.id.title_textview));
		ListView members = (ListView) list.findViewById(R.id.listView);
		click(members, row(members, R.id.group_member_name, "Cy"));
		UserDetailActivity cy = open(list, UserDetailActivity.class);
		// The member's customer id is passed on to the user detail as a string.
		assertEquals(app.cy.id + "", cy.getIntent().getStringExtra("cust_id"));
	}

	@Test
	public void theManagerHandsTheGroupToAnotherMember() throws Exception {
		String chatId = app.group("Club");
		GroupDetailActivity detail = app.detail(chatId);
		detail.findViewById(R.id.transfer_group_layout).performClick();
		// newManager picks Bob in the chooser, confirms, and waits for the server's answer.
		GroupMemberActivity choose = GroupTestSupport.newManager(detail, "Bob");
		assertEquals(choose.getString(R.string.choose_group_new_manager), text(choose, R.id.title_textview));
		assertEquals("Bob manages the group now", toast());
		ScreenSteps.back(detail, choose);
		// The detail closes once the group has a new manager.
		assertTrue(detail.isFinishing());
		// The server now records Bob as the group's creator.
		assertEquals(app.bob.id, app.servers.store.groups.get(Long.valueOf(chatId)).creator);

		// Ann is a plain member now: no manager's settings
		GroupDetailActivity again = app.detail(chatId);
		assertEquals(View.GONE, again.findViewById(R.id.group_manager_layout).getVisibility());
	}
}
