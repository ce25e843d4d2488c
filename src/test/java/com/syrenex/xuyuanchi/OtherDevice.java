package com.syrenex.xuyuanchi;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.pelvalor.android.message.MessageConversionHandler;
import com.pelvalor.android.protocol.Constants;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.json.JSONObject;

import standin.StandIns;
import standin.Store;

/**
 * Another customer's device in a test: logged in through the stand-ins, it writes and reads IM
 * frames with the app's MessageConversionHandler.
 */
public class OtherDevice {
	public final Store.Customer customer;
	public final Socket socket;
	public final DataInputStream in;

	/** Logs customer in through the API's login, then on the IM server. */
	public OtherDevice(StandIns servers, Store.Customer customer) throws Exception {
		this.customer = customer;
		servers.store.login(customer);
		socket = new Socket(servers.im.getHost(), servers.im.getPort());
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		MsgLoginSend login = new MsgLoginSend();
		login.from_cust_id = customer.id;
		login.login_auth = customer.auth;
		socket.getOutputStream().write(MessageConversionHandler.parseLoginMsgToBytes(login));
		assertEquals(200, ((MsgLoginStatus) read()).status_code);
	}

	/** Sends text to customer to; the status the server answered. */
	public int send(Store.Customer to, String text) throws Exception {
		return send(to, new JSONObject().put("type", 1).put("content", text));
	}

	/** Sends a message of the content to customer to; the status the server answered. */
	public int send(Store.Customer to, JSONObject content) throws Exception {
		return send((byte) 1, 0, to.id, content);
	}

	/** Sends text to the group chat; the status the server answered. */
	public int sendToGroup(long chatId, String text) throws Exception {
		return send((byte) 2, chatId, 0, new JSONObject().put("type", 1).put("content", text));
	}

	private int send(byte chatType, long chatId, long to, JSONObject content) throws Exception {
		MsgTalkSend talk = new MsgTalkSend();
		talk.msg_no = System.nanoTime();
		talk.chat_type = chatType;
		talk.chat_id = chatId;
		talk.from_cust_id = customer.id;
		talk.login_auth = customer.auth;
		talk.to_cust_id = to;
		// the sender, as the app's JsonToQyxMsg.qyxMsg2Json writes it into every message
		talk.content = content.put("from_cust_id", customer.id).put("from_cust_name", customer.profile.get("nickname").getAsString())
				.toString();
		socket.getOutputStream().write(MessageConversionHandler.parseTalkSendMsgToBytes(talk));
		return ((MsgTalkSendStatus) read()).status_code;
	}

	/** The next frame, the app's main looper running until it comes. */
	public MsgBase receive() throws Exception {
		waitFor(() -> {
			try {
				return in.available() > 0;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		return read();
	}

	public MsgBase read() throws Exception {
		assertEquals(Constants.MSG_START_SIGN, in.readByte());
		int len = in.readInt();
		byte[] frame = new byte[Constants.MSG_HEAD_LEN + len];
		ByteBuffer.wrap(frame).put(Constants.MSG_START_SIGN).putInt(len);
		in.readFully(frame, 5, frame.length - 5);
		return MessageConversionHandler.cutBytesToMsgs(frame).get(0);
	}
}
