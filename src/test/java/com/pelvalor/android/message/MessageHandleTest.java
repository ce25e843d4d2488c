package com.pelvalor.android.message;

import static com.pelvalor.android.message.ImTestSupport.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvalor.android.callback.socket.IReceivedMsgListener;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ImTestSupport.App.class)
public class MessageHandleTest {
	private static final long ANN = 2002;

	private final ArrayList<QyxMsg> received = new ArrayList<QyxMsg>();
	private MessageUtils utils;
	private MessageHandle handle;

	private final IReceivedMsgListener listener = new IReceivedMsgListener() {
		@Override
		public void RecvMsg(QyxMsg msg, boolean isOfflineMsg, boolean isCompleted) {
			received.add(msg);
		}

		@Override
		public void SendStatusMsg(MsgTalkSendStatus msg) {
		}

		@Override
		public void KickMsg(QyxMsg msg) {
		}

		@Override
		public void LoginStatusMsg(int status) {
		}

		@Override
		public void HeartBaetMsg(MsgHeartBeat msg) {
		}
	};

	@Before
	public void setUp() {
		utils = new ImTestSupport.Utils();
		handle = new MessageHandle(utils, null);
	}

	/** A text as the sender's client writes it, msg_no -2 being the unsigned 2^64 - 2. */
	private static MsgTalkSend says(long from, String name, long to, String text) {
		MsgTalkSend sent = new MsgTalkSend();
		sent.msg_no = -2;
		sent.chat_type = 1;
		sent.from_cust_id = from;
		sent.to_cust_id = to;
		sent.login_auth = ImTestSupport.AUTH;
		sent.content = "{\"type\":1,\"content\":\"" + text + "\",\"from_cust_name\":\"" + name + "\"}";
		return sent;
	}

	private static byte[] annSays(String text, long msg_id) throws Exception {
		return ImTestSupport.relay(MessageConversionHandler.parseTalkSendMsgToBytes(says(ANN, "Ann", ME, text)), msg_id);
	}

	@Test
	public void talkFrameIsCutOutOfStrayBytesAndTwoReads() throws Exception {
		MsgTalkSend sent = says(ANN, "Ann", ME, "hi");
		byte[] frame = ImTestSupport.relay(MessageConversionHandler.parseTalkSendMsgToBytes(sent), 77);
		// stray bytes, among them a start byte whose length could never fit
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(new byte[] { 0x7f, 0x02, 0x00, 0x00, 0x7f, 0x7f });
		stream.write(frame);
		byte[] bytes = stream.toByteArray();
		int cut = 6 + 20;

		handle.cutAcceptMsg(cut, Arrays.copyOfRange(bytes, 0, cut), listener, utils);
		assertTrue(received.isEmpty());
		handle.cutAcceptMsg(bytes.length - cut, Arrays.copyOfRange(bytes, cut, bytes.length), listener, utils);

		assertEquals(1, received.size());
		QyxMsg msg = received.get(0);
		assertEquals("18446744073709551614", msg.msg_no);
		assertEquals("77", msg.msg_id);
		assertEquals(ANN, msg.from_cust_id);
		assertEquals(ME, msg.to_cust_id);
		assertEquals(sent.msg_time, msg.msg_time);
		assertEquals(sent.content, msg.content_json);
		assertEquals("hi", msg.content);
		assertEquals("Ann", msg.from_cust_name);
		assertEquals(1, msg.msg_content_type);
		assertEquals(1, msg.sessionModel.getSessionType());
	}

	@Test
	public void receivedTalkIsStoredAndCountedInItsSession() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(annSays("one", 1));
		stream.write(annSays("two", 2));
		// my own answer, sent from another device, is read already and keeps the session's name
		stream.write(ImTestSupport.relay(MessageConversionHandler.parseTalkSendMsgToBytes(says(ME, "me", ANN, "yo")), 3));

		handle.cutAcceptMsg(stream.size(), stream.toByteArray(), listener, utils);

		ArrayList<QyxMsg> stored = new TalkMsgManager().queryChatLastMsgs(ANN, ME, 0, 10);
		assertEquals(3, stored.size());
		assertEquals("one", stored.get(0).content);
		assertEquals("two", stored.get(1).content);
		assertEquals("yo", stored.get(2).content);
		ArrayList<QyxTopMsg> sessions = new TopListMsgManager().queryChat();
		assertEquals(1, sessions.size());
		QyxTopMsg session = sessions.get(0);
		assertEquals(ANN, session.sessionModel.getSessionId());
		assertEquals(1, session.sessionModel.getSessionType());
		assertEquals("Ann", session.chat_name);
		assertEquals("yo", session.content);
		assertEquals(2, session.msg_count);
	}
}
