/*
 * Walks a join request from both sides. Ann searches by keyword, opens the group's detail and
 * applies. The test then switches to Bob, waits for the application notice, and accepts her from
 * the applications list. The server-side group object is fetched before any UI step, so the
 * membership check afterwards reads the server's own state.
 */
package com.syrenex.xuyuanchi.activity.group;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.click;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.open;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.row;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvalor.android.database.SystemMsgManager;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/** Ann finds Bob's group and applies to join; Bob lets her in from his list of applications. */
@RunWith(RobolectricTestRunner.class)
public class SearchGroupsActivityTest {
	@Rule
	public final GroupTestSupport app = new GroupTestSupport();

	@Test
	public void anAppliedCustomerJoinsOnceTheManagerApproves() throws Exception {
		long chatId = app.as(app.bob, "Chat/Chat/createChat", "chatname", "Sailors", "custids", app.cy.id + "")
				.getAsJsonObject("data").get("chatid").getAsLong();
		// The test keeps this reference and reads its members after the approval, so the check
		// sees what the server stored rather than what the screen shows.
		Store.Group sailors = app.servers.store.groups.get(chatId);
		TabMenuActivity tabs = app.mainScreen();
		GroupTestSupport.addMenu(tabs, R.string.search);
		SearchGroupsActivity search = open(tabs, SearchGroupsActivity.class);
		EditText key = (EditText) search.findViewById(R.id.searchEt);
		// "sail" is only part of the name, so the search must match on a substring.
		key.setText("sail");
		// The search is started through the keyboard's search action, not a button.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		ListView found = (ListView) search.findViewById(R.id.discover_listview);
		click(found, row(found, R.id.my_groups_name, "Sailors"));
		GroupDetailActivity detail = open(search, GroupDetailActivity.class);
		// The apply button becomes visible only once the detail has loaded, so clicking it earlier
		// would hit a hidden view.
		waitFor(() -> detail.findViewById(R.id.talk_detail_apply_join_btn).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.talk_detail_apply_join_btn).performClick();
		settle();
		assertEquals("application sent", toast());

		// From here on, screens and server calls act as Bob.
		app.switchTo(app.bob);
		SystemMsgManager notices = new SystemMsgManager();
		// The application arrives asynchronously, so Bob's screens open only once exactly one
		// notice of this type is stored.
		waitFor(() -> notices.querySystemMsgByMsgType(25).size() == 1);
		GroupDetailActivity managed = app.detail(chatId + "");
		managed.findViewById(R.id.audit_new_members_layout).performClick();
		TalkApplyJoinGroupListActivity applications = open(managed, TalkApplyJoinGroupListActivity.class);
		ListView list = (ListView) applications.findViewById(R.id.listview);
		// Ann's row is found by name, so the position of other applicants does not matter.
		int ann = row(list, R.id.name_tv, "Ann");
		list.getAdapter().getView(ann, null, list).findViewById(R.id.accept_btn).performClick();
		settle();
		assertEquals("accepted", toast());
		assertTrue(sailors.members.contains(app.ann.id));
		// Accepting the application also removes its notice, so the count falls back from one to
		// zero.
		assertEquals(0, notices.querySystemMsgByMsgType(25).size());
	}
}
