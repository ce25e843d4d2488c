package com.syrenex.xuyuanchi;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.message.ConnectionHandler;
import com.pelvalor.android.message.ImTestSupport;
import com.pelvalor.android.message.PushServiceShareData;
import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.activity.MainActivity;
import com.syrenex.xuyuanchi.activity.PushServiceConn;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.activity.personl.SettingActivity;
import com.syrenex.xuyuanchi.invokeitems.login.LoginInvokItem;
import com.syrenex.xuyuanchi.service.PushService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;
import standin.Store;

/**
 * What the app's screen tests share: the stand-ins started on free ports with the app pointed at
 * them, and a customer logged in through the app's own login request.
 */
public class AppTestSupport {

	public static StandIns startServers() throws Exception {
		forgetPushConn();
		// the push login an earlier test left would have a new service log in with that test's
		// auth (refused, which signs the app out)
		Field instance = PushServiceShareData.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		StandIns servers = new StandIns(0, 0);
		System.setProperty("api.base.url", servers.api.getBaseUrl());
		return servers;
	}

	/**
	 * Drops the PushServiceConn, a static of the process, which holds the (destroyed) service of an
	 * earlier test or login.
	 */
	public static void forgetPushConn() throws Exception {
		Field instance = PushServiceConn.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Registers the customer at the stand-in and logs the app in as it, as LoginActivity does.
	 */
	public static Store.Customer logIn(StandIns servers, String phone, String nickname) {
		Store.Customer customer = servers.store.register(phone, "secret", nickname);
		logIn(phone);
		return customer;
	}

	/** Logs the app in as a customer the stand-in knows, as LoginActivity does. */
	public static void logIn(Store.Customer customer) {
		logIn(customer.phone);
	}

	private static void logIn(String phone) {
		// the database helper is a static of the process: one left by an earlier test's
		// Application for the same customer id would point at that test's files
		QYXApplication.getInstance().closeDbHelper();
		LoginInvokItem login = new LoginInvokItem(phone, "secret");
		new HttpText(login).Start();
		assertEquals(0, login.getOutput().status);
		QYXApplication.setCustName(login.getOutput().user.nickname);
		QYXApplication.setUserMobilePhone(phone);
	}

	/**
	 * Registers another customer at the stand-in, a friend of the logged-in customer there and in
	 * the app's friend list.
	 */
	public static Store.Customer friend(StandIns servers, String phone, String nickname) {
		Store.Customer customer = servers.store.register(phone, "secret", nickname);
		servers.store.befriend(Long.parseLong(QYXApplication.getCustId()), customer.id);
		FriendEntity friend = new FriendEntity();
		friend.cust_id = customer.id + "";
		FriendDB.updateFriend(friend);
		return customer;
	}

	/**
	 * Another customer's request to the API stand-in, with their token (logged in there if not
	 * yet): path with its params given as name, value, ...; the reply.
	 */
	public static JsonObject call(StandIns servers, Store.Customer customer, String path, String... params) throws IOException {
		return JsonParser.parseString(new String(fetch(servers, customer, path, params), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The same, for an answer that is a file: its bytes. */
	public static byte[] fetch(StandIns servers, Store.Customer customer, String path, String... params) throws IOException {
		if (customer.token == null) {
			servers.store.login(customer);
		}
		StringBuilder url = new StringBuilder(servers.api.getBaseUrl()).append(path).append("?_custid=").append(customer.id)
				.append("&_token=").append(customer.token);
		for (int i = 0; i < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		try (InputStream in = new URL(url.toString()).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Ends a screen test: the push connection where one was started, then the stand-ins. */
	public static void stop(StandIns servers, ServiceController<PushService> push) throws Exception {
		if (push != null) {
			stopPush(push);
		}
		System.clearProperty("api.base.url");
		servers.stop();
	}

	/**
	 * The push connection as the app opens it once logged in: PushServiceConn starts PushService
	 * and binds to it, and the service logs the customer in at the IM stand-in. End it with
	 * stopPush.
	 */
	public static ServiceController<PushService> startPush(StandIns servers, Store.Customer customer) throws Exception {
		return startPush(servers, customer, () -> PushServiceConn.getInstance(RuntimeEnvironment.getApplication()).startConn());
	}

	/**
	 * The app started from its launcher with the logged-in customer: MainActivity signs in, which
	 * opens the push connection (ended with stopPush), and opens the main screen (mainScreen()).
	 */
	public static ServiceController<PushService> launch(StandIns servers, Store.Customer customer) throws Exception {
		// the first start, which showed the welcome screen, and the login, which cleared the
		// logout, are behind
		QYXApplication.getFirstTime();
		QYXApplication.setIsLogoutConfig(false);
		// a new process, whose friend list is yet to be fetched
		QYXApplication.IS_GET_ALL_FRIENDS = true;
		return startPush(servers, customer, () -> {
			Robolectric.buildActivity(MainActivity.class).setup();
			ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		});
	}

	/** The main screen that MainActivity opened. */
	public static TabMenuActivity mainScreen() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TabMenuActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TabMenuActivity.class, intent).setup().get();
	}

	/** The contacts tab of the main screen, shown: its view. */
	public static View contactsTab(TabMenuActivity main) {
		main.findViewById(R.id.tab_contacts_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	/** The push connection, started the app's way (start). */
	private static ServiceController<PushService> startPush(StandIns servers, Store.Customer customer, Runnable start) throws Exception {
		forgetPushConn();
		ServiceController<PushService> service = pushService();
		// the service reports 200 once it has logged in and fetched what came while offline; a
		// message sent before the login is answered would be sent again after it
		final boolean[] ready = new boolean[1];
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ready[0] |= intent.getIntExtra("status_code", 0) == 200;
			}
		}, new IntentFilter(BroadcastAction.ACTION_CONN_STAUTS));
		start.run();
		waitFor(() -> ready[0] && servers.im.isOnline(customer.id));
		return service;
	}

	/**
	 * What the system does for PushServiceConn's startService and bindService: the service
	 * created, its binder handed on. End it with stopPush.
	 */
	public static ServiceController<PushService> pushService() {
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PushService.class), service.get().onBind(null));
		return service;
	}

	/**
	 * A customer whom an earlier run of the app logged in and did not log out, as that run left
	 * the login info.
	 */
	public static Store.Customer loggedInBefore(StandIns servers, String phone, String nickname) {
		QYXApplication.getFirstTime();
		Store.Customer customer = logIn(servers, phone, nickname);
		QYXApplication.setIsLogoutConfig(false);
		return customer;
	}

	/**
	 * The app started by a customer whom an earlier run logged in: MainActivity signs in by itself
	 * and opens the main screen, returned once the push connection is up. Call pushService()
	 * before, as the system would start the service.
	 */
	public static TabMenuActivity mainScreen(StandIns servers, Store.Customer customer) throws InterruptedException {
		TabMenuActivity tabs = ScreenSteps.open(ScreenSteps.launch(), TabMenuActivity.class);
		waitFor(() -> servers.im.isOnline(customer.id));
		return tabs;
	}

	/** The settings, opened from the main screen's "me" tab. */
	public static SettingActivity settings(TabMenuActivity tabs) throws InterruptedException {
		tabs.findViewById(R.id.tab_me_layout).performClick();
		waitFor(() -> tabs.findViewById(R.id.setting_layout) != null);
		tabs.findViewById(R.id.setting_layout).performClick();
		return ScreenSteps.open(tabs, SettingActivity.class);
	}

	/** Ends the push connection for good, so that it cannot reach a later test's stand-ins. */
	public static void stopPush(ServiceController<PushService> service) throws Exception {
		PushServiceShareData.getInstance().setIsLogout(true);
		Field field = PushService.class.getDeclaredField("mConnectionHandler");
		field.setAccessible(true);
		ConnectionHandler handler = (ConnectionHandler) field.get(service.get());
		service.destroy();
		ImTestSupport.stop(handler);
		// a reconnect already on its way gives up on the logout instead of reaching the next test
		idle(1500);
	}

	/** Runs the main looper for ms milliseconds. */
	public static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
