/*
 * End-to-end tests of the contacts tab, each starting from freshly started servers and a logged-in
 * customer whose main screen is launched with its push service. A second customer acts by
 * registering in the store or by calling server paths directly. The tests then follow the screens
 * that open one from another, waiting on asynchronous server replies with waitFor. Results are
 * checked both on screen and in the store: friendships, offline messages queued for the other
 * customer, and the local friend database.
 */
package com.syrenex.xuyuanchi.activity.contacts;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.UserRequestEntity;
import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.personl.MeDetailActivity;
import com.syrenex.xuyuanchi.activity.remark.SetRemarkActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;
import com.syrenex.xuyuanchi.service.PushService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.Store;

/**
 * The contacts jobs from the app's start, with a second customer acting through the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
	/**
	 * The servers and their store, started anew before each test and stopped after it.
	 */
	private StandIns servers;
	/**
	 * Set only by contactsTab; it stays null in a test that never launches the main screen, and is
	 * handed to stop either way.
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

	/** The main screen of the customer, its contacts tab shown; the tab's view. */
	private View contactsTab(Store.Customer customer) throws Exception {
		AppTestSupport.logIn(customer);
		push = AppTestSupport.launch(servers, customer);
		return AppTestSupport.contactsTab(AppTestSupport.mainScreen());
	}

	@Test
	public void findsAUserByPhoneAndAsksForFriendship() throws Exception {
		// The arguments are phone, password and nick name.
		Store.Customer ann = servers.store.register("13800000001", "secret", "Ann");
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		View contacts = contactsTab(ann);

		// The title bar's right icon opens a popup menu; its second item (index 1) leads to the
		// search screen.
		contacts.findViewById(R.id.title_right_iv_layout).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		shadowOf(menu).performItemClick(1);
		SearchFriendsActivity search = ScreenSteps.open((TabMenuActivity) contacts.getContext(), SearchFriendsActivity.class);
		((EditText) search.findViewById(R.id.search_phone_edit)).setText(bob.phone);
		search.findViewById(R.id.title_right_layout).performClick();
		// Finding the number is asynchronous; the search screen finishes once a match comes back.
		waitFor(search::isFinishing);
		FriendsListActivity found = ScreenSteps.open(search, FriendsListActivity.class);
		ListView list = (ListView) found.findViewById(R.id.listview);
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		UserDetailActivity detail = ScreenSteps.open(found, UserDetailActivity.class);
		View apply = detail.findViewById(R.id.apply_add_friends_btn);
		// The apply button becomes visible only once the detail has loaded, so the click waits for
		// it.
		waitFor(() -> apply.getVisibility() == View.VISIBLE);
		apply.performClick();
		waitFor(() -> "request sent".equals(ShadowToast.getTextOfLatestToast()));

		// The request waits in Bob's offline queue as a single message whose content has type 8
		// and Ann as the sender, with her id sent as a string.
		List<JsonObject> bobsMessages = servers.store.offline(bob.id);
		assertEquals(1, bobsMessages.size());
		JsonObject request = bobsMessages.get(0).getAsJsonObject("content");
		assertEquals(8, request.get("type").getAsInt());
		assertEquals(ann.id + "", request.get("from_cust_id").getAsString());
	}

	@Test
	public void acceptsARequestInTheNewFriendsScreen() throws Exception {
		Store.Customer ann = servers.store.register("13800000001", "secret", "Ann");
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		View contacts = contactsTab(ann);
		TabMenuActivity main = (TabMenuActivity) contacts.getContext();

		// Bob asks for friendship by calling the server directly; status 0 is the success the test
		// expects.
		assertEquals(0, AppTestSupport.call(servers, bob, "Friend/Friend/addFriend", "custid", ann.id + "", "notes", "Bob here")
				.get("status").getAsInt());
		TextView badge = (TextView) contacts.findViewById(R.id.unread_request_count);
		// The request arrives by push, so the badge is polled; both the tab's badge and the tab
		// bar count then read 1.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.tab_contacts_count)).getText().toString());
		contacts.findViewById(R.id.new_friends_layout).performClick();
		// Opening new friends clears the tab bar count at once, before the screen is built.
		assertEquals(View.GONE, main.findViewById(R.id.tab_contacts_count).getVisibility());
		NewFriendsActivity newFriends = ScreenSteps.open(main, NewFriendsActivity.class);
		ListView requests = (ListView) newFriends.findViewById(R.id.listview);
		// Builds row 0 through the adapter to reach its name, its note and its accept button.
		View request = requests.getAdapter().getView(0, null, requests);
		assertEquals("Bob", ((TextView) request.findViewById(R.id.request_name)).getText().toString());
		assertEquals("Bob here", ((TextView) request.findViewById(R.id.request_content)).getText().toString());
		request.findViewById(R.id.add_friend).performClick();
		waitFor(newFriends::isFinishing);

		// Accepting finishes the screen and opens a chat whose session id is Bob's.
		Intent toChat = shadowOf(newFriends).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
		assertEquals(bob.id, ((SessionModel) toChat.getParcelableExtra("session")).getSessionId());
		assertTrue(servers.store.areFriends(ann.id, bob.id));
		// Bob is told of the acceptance by an offline message of type 10 from Ann.
		JsonObject accepted = servers.store.offline(bob.id).get(0).getAsJsonObject("content");
		assertEquals(10, accepted.get("type").getAsInt());
		assertEquals(ann.id + "", accepted.get("from_cust_id").getAsString());
		ListView friends = (ListView) contacts.findViewById(R.id.user_listview);
		// The friend list refreshes asynchronously until it holds Bob alone.
		waitFor(() -> friends.getCount() == 1);
		assertEquals(bob.id + "", ((SortModel) friends.getItemAtPosition(0)).getmFriendEntity().cust_id);
	}

	@Test
	public void listsTheFriendsByInitialAndSearchesThem() throws Exception {
		Store.Customer ann = servers.store.register("13800000001", "secret", "Ann");
		String[] names = { "Zoe", "李雷", "Bob" };
		for (int i = 0; i < names.length; i++) {
			// Registers phones 13900000000 to 13900000002, each befriended with Ann in the store
			// before she logs in.
			servers.store.befriend(ann.id, servers.store.register("1390000000" + i, "secret", names[i]).id);
		}
		View contacts = contactsTab(ann);

		ListView friends = (ListView) contacts.findViewById(R.id.user_listview);
		waitFor(() -> friends.getCount() == 3);
		String shown = "";
		for (int i = 0; i < friends.getCount(); i++) {
			View row = friends.getAdapter().getView(i, null, friends);
			shown += ((TextView) row.findViewById(R.id.catalog)).getText() + ":" + ((TextView) row.findViewById(R.id.user_name)).getText() + " ";
		}
		// Rows are ordered by initial letter; the Chinese name sits under L, between the Latin
		// names.
		assertEquals("B:Bob L:李雷 Z:Zoe ", shown);
		// The count text is the string resource with its {0} placeholder replaced by the friend
		// total.
		assertEquals(contacts.getResources().getString(R.string.total_contacts).replace("{0}", "3"),
				((TextView) contacts.findViewById(R.id.total_contacts_tv)).getText().toString());

		((EditText) contacts.findViewById(R.id.search_edittext)).setText("zo");
		ListView found = (ListView) contacts.findViewById(R.id.search_result_listview);
		assertEquals(View.VISIBLE, found.getVisibility());
		// The lower-case "zo" matches "Zoe", so the search ignores case, at least here.
		assertEquals(1, found.getCount());
		assertEquals("Zoe", ((FriendEntity) found.getItemAtPosition(0)).nick_name);
		((EditText) contacts.findViewById(R.id.search_edittext)).setText("Ann");
		// Ann is not her own friend, so searching her name shows the no-data text.
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.no_data_text).getVisibility());
	}

	@Test
	public void remarksReportsAndDeletesAFriendInTheirDetail() throws Exception {
		Store.Customer ann = servers.store.register("13800000001", "secret", "Ann");
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		servers.store.befriend(ann.id, bob.id);
		View contacts = contactsTab(ann);
		ListView friends = (ListView) contacts.findViewById(R.id.user_listview);
		waitFor(() -> friends.getCount() == 1);
		shadowOf(friends).performItemClick(0);
		UserDetailActivity detail = ScreenSteps.open((TabMenuActivity) contacts.getContext(), UserDetailActivity.class);
		TextView name = (TextView) detail.findViewById(R.id.user_detail_name);
		waitFor(() -> "Bob".equals(name.getText().toString()));
		// For a friend, the detail offers sending a message.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.send_msg_btn).getVisibility());

		detail.findViewById(R.id.set_notes_layout).performClick();
		SetRemarkActivity remark = ScreenSteps.open(detail, SetRemarkActivity.class);
		((EditText) remark.findViewById(R.id.remark_name)).setText("Bobby");
		((EditText) remark.findViewById(R.id.remark_describe_edit)).setText("from the club");
		remark.findViewById(R.id.title_right_layout).performClick();
		// Returns the remark screen's result to the detail, which then shows the remark name in
		// place of the nick name.
		ScreenSteps.back(detail, remark);
		waitFor(() -> "Bobby".equals(name.getText().toString()));
		assertEquals("from the club", ((TextView) detail.findViewById(R.id.user_detail_remark_describe)).getText().toString());

		detail.findViewById(R.id.report_friend_layout).performClick();
		ReportContactsOrGroupActivity report = ScreenSteps.open(detail, ReportContactsOrGroupActivity.class);
		// A report needs a kind, chosen here, and words, typed next.
		report.findViewById(R.id.harass_message_layout).performClick();
		((EditText) report.findViewById(R.id.editText)).setText("sends adverts at night");
		report.findViewById(R.id.title_right_layout).performClick();
		waitFor(report::isFinishing);
		assertEquals("reported", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.delete_friend_layout).performClick();
		// Deleting asks for confirmation in a dialog first.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		waitFor(detail::isFinishing);
		assertFalse(servers.store.areFriends(ann.id, bob.id));
		// After deletion the local friend database holds no record of Bob: the lookup gives an
		// entity with an empty cust_id.
		assertEquals("", FriendDB.getFriend(bob.id + "").cust_id);
		waitFor(() -> friends.getCount() == 0);
		// Bob is told of the deletion by an offline message of type 30 from Ann.
		JsonObject told = servers.store.offline(bob.id).get(0).getAsJsonObject("content");
		assertEquals(30, told.get("type").getAsInt());
		assertEquals(ann.id + "", told.get("from_cust_id").getAsString());
	}

	/** The search screen that the contacts' menu opens, the number searched for. */
	private SearchFriendsActivity search(View contacts, String phone) {
		contacts.findViewById(R.id.title_right_iv_layout).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		shadowOf(menu).performItemClick(1);
		SearchFriendsActivity search = ScreenSteps.open((TabMenuActivity) contacts.getContext(), SearchFriendsActivity.class);
		((EditText) search.findViewById(R.id.search_phone_edit)).setText(phone);
		search.findViewById(R.id.title_right_layout).performClick();
		return search;
	}

	@Test
	public void anUnknownNumberFindsNobodyAndMyOwnFindsMe() throws Exception {
		Store.Customer ann = servers.store.register("13800000001", "secret", "Ann");
		View contacts = contactsTab(ann);

		SearchFriendsActivity nobody = search(contacts, "13899999999");
		// An unknown number shows the no-data view, and the search screen stays open.
		waitFor(() -> nobody.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertFalse(nobody.isFinishing());

		SearchFriendsActivity me = search(contacts, ann.phone);
		waitFor(me::isFinishing);
		FriendsListActivity found = ScreenSteps.open(me, FriendsListActivity.class);
		shadowOf((ListView) found.findViewById(R.id.listview)).performItemClick(0);
		// Finding her own number and tapping it opens her own profile screen instead of a user
		// detail.
		assertEquals(MeDetailActivity.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRequestAcceptedOnAnotherDeviceIsRefusedInTheNewFriendsScreen() throws Exception {
		Store.Customer ann = servers.store.register("13800000001", "secret", "Ann");
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		View contacts = contactsTab(ann);
		AppTestSupport.call(servers, bob, "Friend/Friend/addFriend", "custid", ann.id + "", "notes", "Bob here");
		waitFor(() -> contacts.findViewById(R.id.unread_request_count).getVisibility() == View.VISIBLE);
		contacts.findViewById(R.id.new_friends_layout).performClick();
		NewFriendsActivity newFriends = ScreenSteps.open((TabMenuActivity) contacts.getContext(), NewFriendsActivity.class);
		ListView requests = (ListView) newFriends.findViewById(R.id.listview);
		View request = requests.getAdapter().getView(0, null, requests);

		// Ann's other phone accepts it first
		assertEquals(0, AppTestSupport.call(servers, ann, "Friend/Friend/acceptFriend", "noticeid",
				((UserRequestEntity) requests.getItemAtPosition(0)).notice_id + "", "accept", "1")
				.get("status").getAsInt());
		// The server has already accepted the request, using the notice id taken from the list, so
		// this tap is refused. The toast says so, the screen stays open, and the accept button is
		// enabled again.
		request.findViewById(R.id.add_friend).performClick();
		waitFor(() -> "no such request".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(newFriends.isFinishing());
		assertTrue(request.findViewById(R.id.add_friend).isEnabled());
	}

	@Test
	public void aReportNeedsAKindAndWords() throws Exception {
		// Registers and logs Ann in; the main screen is never launched here, so push stays null.
		AppTestSupport.logIn(servers, "13800000001", "Ann");
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		// as the user's detail opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportContactsOrGroupActivity.class);
		intent.putExtra("to_cust_id", bob.id + "");
		ReportContactsOrGroupActivity report = Robolectric.buildActivity(ReportContactsOrGroupActivity.class, intent).setup().get();
		// Confirming with nothing filled asks for words first; with words but no kind it asks for
		// the kind. So the words are checked before the kind.
		report.findViewById(R.id.title_right_layout).performClick();
		assertEquals(report.getString(R.string.input_report_content), WalletTestSupport.toast());
		((EditText) report.findViewById(R.id.editText)).setText("spam");
		report.findViewById(R.id.title_right_layout).performClick();
		assertEquals(report.getString(R.string.choose_report_type), WalletTestSupport.toast());
		// No request was sent, so the loading view stays hidden.
		assertEquals(View.GONE, report.findViewById(R.id.loading).getVisibility());
	}
}
