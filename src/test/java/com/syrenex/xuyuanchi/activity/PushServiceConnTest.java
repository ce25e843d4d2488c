package com.syrenex.xuyuanchi.activity;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.message.ConnectionHandler;
import com.pelvalor.android.message.ImTestSupport;
import com.pelvalor.android.message.MessageConversionHandler;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.QyxMsg;
import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.invokeitems.login.LoginInvokItem;
import com.syrenex.xuyuanchi.service.PushService;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.ImServer;
import standin.StandIns;
import standin.Store;

/**
 * The push connection as the app opens it: a customer logged in through the API, PushServiceConn
 * starting and binding PushService, which reaches the IM stand-in at the address the API gives.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceConnTest {
	private StandIns servers;
	private ServiceController<PushService> service;
	private Store.Customer ann;

	@Before
	public void logIn() throws Exception {
		servers = AppTestSupport.startServers();
		ann = servers.store.register("13800000001", "secret", "Ann");
		// HttpText runs the API login request, and a status of 0 in its output is taken as
		// success; the push connection then relies on that login.
		LoginInvokItem login = new LoginInvokItem(ann.phone, "secret");
		new HttpText(login).Start();
		assertEquals(0, login.getOutput().status);

		service = AppTestSupport.pushService();
		// a heartbeat every second instead of every two minutes
		Field heartTime = ConnectionHandler.class.getDeclaredField("heart_time");
		heartTime.setAccessible(true);
		// The field is set on the handler of the service the controller has just created, before
		// startConn opens the connection.
		heartTime.setInt(handler(), 1);

		PushServiceConn.getInstance(RuntimeEnvironment.getApplication()).startConn();
		assertEquals(PushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// Both conditions are needed, because a login alone does not mean the offline messages
		// have been fetched yet.
		waitFor(() -> logins() == 1 && unreadFetched());
	}

	@After
	public void stop() throws Exception {
		AppTestSupport.stop(servers, service);
	}

	/**
	 * Reads the private mConnectionHandler of the service instance the controller holds.
	 */
	private ConnectionHandler handler() throws ReflectiveOperationException {
		Field field = PushService.class.getDeclaredField("mConnectionHandler");
		field.setAccessible(true);
		return (ConnectionHandler) field.get(service.get());
	}


	/** How often the service reported a login to the IM server (status 100). */
	private static int logins() {
		// Counts status broadcasts whose status_code is 100. A missing code reads as 0 and is not
		// counted, so codes 100, 200, 100 give 2.
		int count = 0;
		for (Intent intent : ImTestSupport.broadcasts(BroadcastAction.ACTION_CONN_STAUTS)) {
			count += intent.getIntExtra("status_code", 0) == 100 ? 1 : 0;
		}
		return count;
	}

	/** Whether the service has fetched what came while the customer was offline (status 200). */
	private static boolean unreadFetched() {
		for (Intent intent : ImTestSupport.broadcasts(BroadcastAction.ACTION_CONN_STAUTS)) {
			if (intent.getIntExtra("status_code", 0) == 200) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void logsInOverTheSocketAndKeepsItWithHeartbeats() throws Exception {
		assertTrue(servers.im.isOnline(ann.id));
		// the service's first attempt and the one the binding asks for may both log in
		AppTestSupport.idle(2000);
		// Later logins are measured against this count rather than against one.
		int logins = logins();
		// three heartbeats: an unanswered one would make the service log in anew
		AppTestSupport.idle(3500);
		assertEquals(logins, logins());
		assertTrue(servers.im.isOnline(ann.id));
	}

	@Test
	public void aMessageToTheCustomerIsStoredAndBroadcast() throws Exception {
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		servers.store.befriend(ann.id, bob.id);
		servers.store.login(bob);
		Socket bobsPhone = new Socket(servers.im.getHost(), servers.im.getPort());
		OutputStream out = bobsPhone.getOutputStream();
		MsgLoginSend login = new MsgLoginSend();
		login.from_cust_id = bob.id;
		login.login_auth = bob.auth;
		out.write(MessageConversionHandler.parseLoginMsgToBytes(login));
		waitFor(() -> servers.im.isOnline(bob.id));
		MsgTalkSend talk = new MsgTalkSend();
		talk.msg_no = 77;
		talk.chat_type = 1;
		talk.from_cust_id = bob.id;
		talk.login_auth = bob.auth;
		talk.to_cust_id = ann.id;
		talk.content = new JSONObject().put("type", 1).put("content", "hi Ann").toString();
		out.write(MessageConversionHandler.parseTalkSendMsgToBytes(talk));

		// Waits for the push broadcast, then reads the message list from the first one.
		waitFor(() -> !ImTestSupport.broadcasts(QuaviViaBroadCastAction.ACTION_PUSH_MSG_RECIVE).isEmpty());
		ArrayList<QyxMsg> pushed = ImTestSupport.broadcasts(QuaviViaBroadCastAction.ACTION_PUSH_MSG_RECIVE).get(0)
				.getParcelableArrayListExtra("message");
		assertEquals("hi Ann", pushed.get(0).content);
		// queryChatLast reads the last stored message between Bob and Ann from the app's database,
		// showing the service saved the message as well as broadcasting it.
		QyxMsg stored = new TalkMsgManager().queryChatLast(bob.id, ann.id, 0);
		assertEquals("hi Ann", stored.content);
		assertEquals(bob.id, stored.from_cust_id);
		bobsPhone.close();
	}

	@Test
	public void logsInAgainAfterTheServerDropsTheConnection() throws Exception {
		AppTestSupport.idle(2000);
		int logins = logins();
		// the IM stand-in hangs up on the customer
		Field online = ImServer.class.getDeclaredField("mOnline");
		online.setAccessible(true);
		Object connection = ((Map<?, ?>) online.get(servers.im)).get(ann.id);
		Method close = connection.getClass().getDeclaredMethod("close");
		close.setAccessible(true);
		close.invoke(connection);
		waitFor(() -> logins() > logins && servers.im.isOnline(ann.id));
	}
}
