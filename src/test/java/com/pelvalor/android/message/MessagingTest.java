package com.pelvalor.android.message;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.callback.socket.ISendMessageListener;
import com.pelvalor.android.callback.socket.IUploadAttacResultListener;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.Constants;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIns;
import standin.Store;

/**
 * Messaging through the IM stand-in: the app's customer over its ConnectionHandler, the customer
 * at the other end on another device, here a socket that the app's frame codec speaks over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImTestSupport.App.class)
public class MessagingTest {
	private StandIns servers;
	/** Set when the test is over: a handler left behind must not reach the next test's servers. */
	private volatile boolean stopped;
	private ConnectionHandler handler;
	private final List<Integer> loginStatus = new CopyOnWriteArrayList<Integer>();
	private final List<QyxMsg> received = new CopyOnWriteArrayList<QyxMsg>();

	/** The other device: writes and reads frames with MessageConversionHandler. */
	private class Peer {
		final Store.Customer customer;
		final Socket socket;
		final DataInputStream in;

		Peer(Store.Customer customer) throws Exception {
			this.customer = customer;
			socket = new Socket(servers.im.getHost(), servers.im.getPort());
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			MsgLoginSend login = new MsgLoginSend();
			login.from_cust_id = customer.id;
			login.login_auth = customer.auth;
			socket.getOutputStream().write(MessageConversionHandler.parseLoginMsgToBytes(login));
			assertEquals(200, ((MsgLoginStatus) read()).status_code);
		}

		void send(Store.Customer to, String text) throws Exception {
			MsgTalkSend talk = new MsgTalkSend();
			talk.msg_no = 77;
			talk.chat_type = 1;
			talk.from_cust_id = customer.id;
			talk.login_auth = customer.auth;
			talk.to_cust_id = to.id;
			talk.content = new JSONObject().put("type", 1).put("content", text).toString();
			socket.getOutputStream().write(MessageConversionHandler.parseTalkSendMsgToBytes(talk));
		}

		MsgBase read() throws Exception {
			assertEquals(Constants.MSG_START_SIGN, in.readByte());
			int len = in.readInt();
			byte[] frame = new byte[Constants.MSG_HEAD_LEN + len];
			ByteBuffer.wrap(frame).put(Constants.MSG_START_SIGN).putInt(len);
			in.readFully(frame, 5, frame.length - 5);
			return MessageConversionHandler.cutBytesToMsgs(frame).get(0);
		}
	}

	@Before
	public void startServers() throws Exception {
		servers = new StandIns(0, 0);
		PushServiceShareData.getInstance().setIsLogout(false);
	}

	@After
	public void stopServers() throws Exception {
		PushServiceShareData.getInstance().setIsLogout(true);
		stopped = true;
		if (handler != null) {
			ImTestSupport.stop(handler);
		}
		servers.stop();
	}

	private Store.Customer customer(String phone) {
		Store.Customer customer = servers.store.register(phone, "secret", phone);
		servers.store.login(customer);
		return customer;
	}

	/** Logs customer in on the app, as the app keeps a login, and connects. */
	private void connect(Store.Customer customer) throws InterruptedException {
		QuaviViaApplication.setCustId(customer.id + "");
		PushServiceShareData.getInstance().setCustId(customer.id + "");
		PushServiceShareData.getInstance().setToken(customer.token);
		PushServiceShareData.getInstance().setAuth(customer.auth);
		handler = new ConnectionHandler(loginStatus::add,
				listener -> {
					if (!stopped) {
						listener.onGetSocketIpAndPort(servers.im.getHost(), servers.im.getPort());
					}
				},
				(msg, isNewGroup) -> received.add(msg), new ImTestSupport.Utils() {
					@Override
					protected JSONObject sendMsgContentJson(QyxMsg msg) {
						try {
							return new JSONObject().put("content", msg.content);
						} catch (JSONException e) {
							throw new IllegalStateException(e);
						}
					}
				});
		waitFor(() -> loginStatus.contains(200));
	}

	/** Sends text from the app to customer to; the msg_no it got. */
	private String send(Store.Customer to, String text) {
		BaseContentModel content = new BaseContentModel();
		content.setType(1);
		content.setContent(text);
		content.setCheckFriendRelation(false);
		SessionModel session = new SessionModel();
		session.setSessionId(to.id);
		session.setSessionType(1);
		SendMsgCallBack callBack = new SendMsgCallBack();
		List<QyxMsg> sent = new ArrayList<QyxMsg>();
		callBack.iSendMessageListener = new ISendMessageListener() {
			@Override
			public void onSendMsgCallBack(int errCode, QyxMsg msg) {
				sent.add(msg);
			}

			@Override
			public void onUploadAttachmentListener(QyxMsg msg, IUploadAttacResultListener listener) {
			}
		};
		assertEquals(1, handler.sendMessage(content, session, callBack));
		return sent.get(0).msg_no;
	}

	private static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	@Test
	public void twoCustomersExchangeMessages() throws Exception {
		Store.Customer ann = customer("13800000001");
		Peer bob = new Peer(customer("13800000002"));
		connect(ann);

		String msg_no = send(bob.customer, "hello Bob");
		MsgTalkRecv got = (MsgTalkRecv) bob.read();
		assertEquals(ann.id, got.from_cust_id);
		assertEquals(msg_no, QuaviViaKeyUtilis.getNoSignKey(got.msg_no + ""));
		assertEquals("hello Bob", new JSONObject(got.content).getString("content"));
		waitFor(() -> {
			for (Intent intent : broadcasts(QuaviViaBroadCastAction.ACTION_MSG_SEND_STAUTS)) {
				if (msg_no.equals(intent.getStringExtra("msg_no"))) {
					return intent.getIntExtra("status_code", 0) == 200;
				}
			}
			return false;
		});

		bob.send(ann, "hi Ann");
		assertEquals(200, ((MsgTalkSendStatus) bob.read()).status_code);
		waitFor(() -> received.size() == 1);
		assertEquals(bob.customer.id, received.get(0).from_cust_id);
		assertEquals("hi Ann", received.get(0).content);
	}

	@Test
	public void aSecondLoginKicksTheFirst() throws Exception {
		Store.Customer ann = customer("13800000001");
		connect(ann);

		servers.store.login(ann);
		Peer second = new Peer(ann);
		waitFor(() -> PushServiceShareData.getInstance().getIsLogout());
		ArrayList<QyxMsg> kicked = broadcasts(QuaviViaBroadCastAction.ACTION_PUSH_MSG_RECIVE).get(0)
				.getParcelableArrayListExtra("message");
		assertEquals("7", kicked.get(0).msg_type);
		// the second stays logged in
		second.send(ann, "still here");
		assertEquals(200, ((MsgTalkSendStatus) second.read()).status_code);
	}
}
