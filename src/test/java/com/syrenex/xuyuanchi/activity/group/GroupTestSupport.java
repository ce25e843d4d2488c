package com.syrenex.xuyuanchi.activity.group;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.pelvalor.android.protocol.QyxMsgView;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.OtherDevice;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.MainActivity;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;
import com.syrenex.xuyuanchi.service.PushService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;
import standin.Store;

/**
 * What the group jobs share, as a test's rule: three customers, Ann (the app, logged in with its
 * push connection) and her friends Bob and Cy, the app started from MainActivity, a group of the
 * three made through the app's own request, and the screens the app opens on the way to a group.
 */
public class GroupTestSupport extends ExternalResource {
	public StandIns servers;
	public Store.Customer ann, bob, cy;
	private ServiceController<PushService> mPush;

	@Override
	protected void before() throws Exception {
		servers = WalletTestSupport.startServers();
		ann = AppTestSupport.logIn(servers, "13800000001", "Ann");
		bob = friend("13800000002", "Bob");
		cy = friend("13800000003", "Cy");
		mPush = AppTestSupport.startPush(servers, ann);
	}

	private Store.Customer friend(String phone, String nickname) {
		Store.Customer customer = AppTestSupport.friend(servers, phone, nickname);
		FriendEntity friend = FriendDB.getFriend(customer.id + "");
		friend.nick_name = nickname;
		FriendDB.updateFriend(friend);
		return customer;
	}

	@Override
	protected void after() {
		try {
			AppTestSupport.stop(servers, mPush);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app logged out and logged in again as another customer, with that customer's push connection. */
	public void switchTo(Store.Customer customer) throws Exception {
		AppTestSupport.stopPush(mPush);
		AppTestSupport.forgetPushConn();
		WalletTestSupport.logInAs(customer);
		QYXApplication.setCustName(customer.profile.get("nickname").getAsString());
		mPush = AppTestSupport.startPush(servers, customer);
	}

	/** The app started as a person starts it, past its first-run welcome: the main screen. */
	public TabMenuActivity mainScreen() {
		// the welcome screen was seen on the first run
		QYXApplication.getFirstTime();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		return open(main, TabMenuActivity.class);
	}

	/** The contacts tab of the main screen. */
	public static View contacts(TabMenuActivity tabs) {
		tabs.findViewById(R.id.tab_contacts_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.findViewById(R.id.fragment_container);
	}

	/** Picks the entry of the contacts tab's add menu that has the text. */
	public static void addMenu(TabMenuActivity tabs, int text) {
		contacts(tabs).findViewById(R.id.title_right_iv_layout).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		click(menu, row(menu, R.id.pop_tv, tabs.getString(text)));
	}

	/**
	 * The member picker of a new group, from the contacts tab's add menu and the group type with
	 * the layout id, with the friends of the names picked.
	 */
	public static AddGroupMemberActivity newGroup(TabMenuActivity tabs, int type, String... friends) throws InterruptedException {
		addMenu(tabs, R.string.start_group);
		ChooseCreateGroupTypeActivity types = open(tabs, ChooseCreateGroupTypeActivity.class);
		types.findViewById(type).performClick();
		AddGroupMemberActivity pick = open(types, AddGroupMemberActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.pinnedListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		for (String friend : friends) {
			click(list, row(list, R.id.friend_name_tv, friend));
		}
		return pick;
	}

	/** A group of Ann, Bob and Cy, made as the member picker makes one; its id. */
	public String group(String name) throws InterruptedException {
		return group(name, bob.id + "," + cy.id);
	}

	/** A group of Ann and the customers with the comma-separated ids; its id. */
	public String group(String name, String custIds) throws InterruptedException {
		String[] chatId = new String[1];
		new GroupMangerHandler().createGroup(name, custIds, "", (status, msg, id) -> chatId[0] = id);
		settle();
		return chatId[0];
	}

	/** What the API answers a call of another customer, made with their token. */
	public JsonObject as(Store.Customer who, String path, String... params) throws IOException {
		if (who.token == null) {
			servers.store.login(who);
		}
		StringBuilder form = new StringBuilder("_custid=" + who.id + "&_token=" + who.token);
		for (int i = 0; i < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(servers.api.getBaseUrl() + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		try (Reader reply = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reply).getAsJsonObject();
		}
	}

	/** The group's chat, opened from My groups in the contacts tab. */
	public ChatActivity groupChat(String chatId) throws InterruptedException {
		TabMenuActivity tabs = mainScreen();
		contacts(tabs).findViewById(R.id.my_groups_layout).performClick();
		MyGroupsActivity groups = open(tabs, MyGroupsActivity.class);
		settle();
		ListView list = (ListView) groups.findViewById(R.id.listview);
		click(list, row(list, R.id.my_groups_name, servers.store.groups.get(Long.valueOf(chatId)).name));
		ChatActivity chat = open(groups, ChatActivity.class);
		settle();
		return chat;
	}

	/** The group's detail, from the title button of its chat. */
	public GroupDetailActivity detail(String chatId) throws InterruptedException {
		ChatActivity chat = groupChat(chatId);
		chat.findViewById(R.id.title_right_layout).performClick();
		GroupDetailActivity detail = open(chat, GroupDetailActivity.class);
		// the detail is fetched on a thread of its own, the loading view hidden once it is shown
		waitFor(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		settle();
		return detail;
	}

	/** The screen that from started last, built with from's Intent. */
	public static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The position of the list's first row whose view with id shows text. */
	public static int row(AdapterView<?> list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View view = row.findViewById(id);
			if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	public static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The new-manager chooser that detail opened, with the member called name picked and confirmed. */
	public static GroupMemberActivity newManager(GroupDetailActivity detail, String name) throws InterruptedException {
		GroupMemberActivity choose = open(detail, GroupMemberActivity.class);
		settle();
		ListView members = (ListView) choose.findViewById(R.id.listView);
		click(members, row(members, R.id.group_member_name, name));
		WalletTestSupport.confirm();
		settle();
		return choose;
	}

	/** The contents of the messages that the chat screen lists (time rows left out). */
	public static List<String> contents(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listView);
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof QyxMsgView && ((QyxMsgView) row).msg.msg_content_type > 0) {
				contents.add(((QyxMsgView) row).msg.content);
			}
		}
		return contents;
	}

	/** Picks the action with the name in the chat's more panel. */
	public static void moreAction(ChatActivity chat, int name) {
		chat.findViewById(R.id.addMoreBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) chat.findViewById(R.id.more_list_viewpager);
		GridView page = (GridView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		for (int i = 0; i < page.getChildCount(); i++) {
			if (chat.getString(name).equals(((TextView) page.getChildAt(i).findViewById(R.id.type_name)).getText().toString())) {
				page.getChildAt(i).findViewById(R.id.type_btn).performClick();
				return;
			}
		}
		throw new AssertionError("no action " + chat.getString(name));
	}

	/** Taps the message with the content in the chat screen's list. */
	public static void tap(ChatActivity chat, String content) {
		ListView list = (ListView) chat.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof QyxMsgView && content.equals(((QyxMsgView) row).msg.content)) {
				View view = list.getAdapter().getView(i, null, list);
				View bubble = view.findViewById(R.id.group);
				(bubble != null ? bubble : view.findViewById(R.id.sent_group)).performClick();
				return;
			}
		}
		throw new AssertionError("no message " + content);
	}

	/** The content of the next talk message another customer's device receives. */
	public static JSONObject received(OtherDevice device) throws Exception {
		return new JSONObject(((MsgTalkRecv) device.read()).content);
	}
}
