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

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.message.ConnectionHandler;
import com.pelvalor.android.message.ImTestSupport;
import com.pelvalor.android.message.PushServiceShareData;
import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.activity.PushServiceConn;
import com.syrenex.xuyuanchi.invokeitems.login.LoginInvokItem;
import com.syrenex.xuyuanchi.service.PushService;

import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandIns;
import standin.Store;

/**
 * What the app's screen tests share: the stand-ins started on free ports with the app pointed at
 * them, and a customer logged in through the app's own login request.
 */
public class AppTestSupport {

	public static StandIns startServers() throws Exception {
		forgetPushConn();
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
		// the database helper is a static of the process: one left by an earlier test's
		// Application for the same customer id would point at that test's files
		QYXApplication.getInstance_2().closeDbHelper();
		LoginInvokItem login = new LoginInvokItem(phone, "secret");
		new HttpText(login).Start();
		assertEquals(0, login.getOutput().status);
		QYXApplication.setCustName(login.getOutput().user.nickname);
		QYXApplication.setUserMobilePhone(phone);
		return customer;
	}

	/**
	 * Registers another customer at the stand-in and keeps them among the logged-in customer's
	 * friends, as the app's friend list stores them.
	 */
	public static Store.Customer friend(StandIns servers, String phone, String nickname) {
		Store.Customer customer = servers.store.register(phone, "secret", nickname);
		FriendEntity friend = new FriendEntity();
		friend.cust_id = customer.id + "";
		FriendDB.updateFriend(friend);
		return customer;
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
		// what the system does for startService and bindService: create the service, hand on its binder
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PushService.class), service.get().onBind(null));
		// the service reports 200 once it has logged in and fetched what came while offline; a
		// message sent before the login is answered would be sent again after it
		final boolean[] ready = new boolean[1];
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ready[0] |= intent.getIntExtra("status_code", 0) == 200;
			}
		}, new IntentFilter(BroadcastAction.ACTION_CONN_STAUTS));
		PushServiceConn.getInstance(RuntimeEnvironment.getApplication()).startConn();
		waitFor(() -> ready[0] && servers.im.isOnline(customer.id));
		return service;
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
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
