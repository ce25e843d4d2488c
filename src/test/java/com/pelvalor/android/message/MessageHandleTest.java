/*
 * Checks that MessageHandle.cutAcceptMsg rebuilds server talk frames from socket reads split at
 * arbitrary points and hands each finished message to the listener. Each frame is made by encoding
 * a MsgTalkSend as the client does, then turning it into a received frame with
 * ImTestSupport.relay. This way the encoder, the frame checks and the decoder are exercised
 * together. Only RecvMsg is recorded; the other listener calls are ignored.
 */
package com.pelvalor.android.message;

import static com.pelvalor.android.message.ImTestSupport.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvalor.android.callback.socket.IReceivedMsgListener;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;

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
	/**
	 * The sender; ME is the logged-in customer that ImTestSupport.App sets.
	 */
	private static final long ANN = 2002;

	/**
	 * Messages in the order cutAcceptMsg delivered them.
	 */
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
		// A fresh handle per test, so bytes one test leaves buffered cannot reach another.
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
		// The JSON carries type, text and sender name, which the decoder must read back as
		// msg_content_type, content and from_cust_name.
		sent.content = "{\"type\":1,\"content\":\"" + text + "\",\"from_cust_name\":\"" + name + "\"}";
		return sent;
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
		// The first read holds the 6 stray bytes and only the first 20 bytes of the frame, so
		// nothing can be delivered yet.
		int cut = 6 + 20;

		handle.cutAcceptMsg(cut, Arrays.copyOfRange(bytes, 0, cut), listener, utils);
		assertTrue(received.isEmpty());
		// The second read completes the frame, which must then come out exactly once.
		handle.cutAcceptMsg(bytes.length - cut, Arrays.copyOfRange(bytes, cut, bytes.length), listener, utils);

		assertEquals(1, received.size());
		QyxMsg msg = received.get(0);
		assertEquals("18446744073709551614", msg.msg_no);
		// msg_id is the 77 passed to relay, not anything the sender set.
		assertEquals("77", msg.msg_id);
		assertEquals(ANN, msg.from_cust_id);
		assertEquals(ME, msg.to_cust_id);
		// relay copies msg_time unchanged, so the value must survive the round trip exactly.
		assertEquals(sent.msg_time, msg.msg_time);
		assertEquals(sent.content, msg.content_json);
		assertEquals("hi", msg.content);
		assertEquals("Ann", msg.from_cust_name);
		assertEquals(1, msg.msg_content_type);
		assertEquals(1, msg.sessionModel.getSessionType());
	}

	@Test
	public void aFrameAndTheStartOfTheNextInOneRead() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] one = ImTestSupport.relay(MessageConversionHandler.parseTalkSendMsgToBytes(says(ANN, "Ann", ME, "one")), 77);
		stream.write(one);
		stream.write(ImTestSupport.relay(MessageConversionHandler.parseTalkSendMsgToBytes(says(ANN, "Ann", ME, "two")), 78));
		byte[] bytes = stream.toByteArray();
		// the first read ends 20 bytes into the second frame
		int cut = one.length + 20;

		// The first frame must be delivered from this read. The next frame's leading bytes must be
		// held until the following read.
		handle.cutAcceptMsg(cut, Arrays.copyOfRange(bytes, 0, cut), listener, utils);
		handle.cutAcceptMsg(bytes.length - cut, Arrays.copyOfRange(bytes, cut, bytes.length), listener, utils);

		// Both messages arrive, in the order they were sent.
		assertEquals(2, received.size());
		assertEquals("one", received.get(0).content);
		assertEquals("two", received.get(1).content);
	}
}
