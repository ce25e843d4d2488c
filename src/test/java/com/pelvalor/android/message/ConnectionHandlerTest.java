package com.pelvalor.android.message;

import static com.pelvalor.android.message.ImTestSupport.ME;
import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.callback.socket.ISendMessageListener;
import com.pelvalor.android.callback.socket.IUploadAttacResultListener;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.BaseAttachmentModel;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.Constants;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ImTestSupport.App.class)
public class ConnectionHandlerTest {

	/** What sendMessage reported to its caller, and whether it asked for the upload. */
	private static class Sent implements ISendMessageListener {
		int errCode = -1;
		QyxMsg msg;
		boolean upload;

		@Override
		public void onSendMsgCallBack(int errCode, QyxMsg msg) {
			this.errCode = errCode;
			this.msg = msg;
		}

		@Override
		public void onUploadAttachmentListener(QyxMsg msg, IUploadAttacResultListener listener) {
			upload = true;
		}
	}

	/** A handler with no server: the address lookup never answers. */
	private static ConnectionHandler offline() {
		return new ConnectionHandler(null, listener -> {
		}, null, new ImTestSupport.Utils());
	}

	/**
	 * Sends a message with an attachment to customer to, so sendMessage stops at the upload
	 * request instead of writing to the socket.
	 */
	private static Sent send(ConnectionHandler handler, long to, int content_type, boolean check_friend) {
		BaseContentModel content = new BaseContentModel();
		content.setType(content_type);
		content.setAttachmentModel(new BaseAttachmentModel());
		content.setCheckFriendRelation(check_friend);
		SessionModel session = new SessionModel();
		session.setSessionId(to);
		session.setSessionType(1);
		SendMsgCallBack callBack = new SendMsgCallBack();
		Sent sent = new Sent();
		callBack.iSendMessageListener = sent;
		assertEquals(1, handler.sendMessage(content, session, callBack));
		return sent;
	}

	/** Waits until the session list shows msg as the last message with customer to. */
	private static void waitForSession(long to, QyxMsg msg) throws InterruptedException {
		waitFor(() -> {
			for (QyxTopMsg top : new TopListMsgManager().queryChat()) {
				if (top.sessionModel.getSessionId() == to && msg.msg_no.equals(top.msg_no)) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void messageToAStrangerIsRefused() throws Exception {
		ConnectionHandler handler = offline();
		FriendEntity friend = new FriendEntity();
		friend.cust_id = "2002";
		FriendDB.updateFriend(friend);

		Sent toFriend = send(handler, 2002, 1, true);
		assertEquals(0, toFriend.errCode);
		assertTrue(toFriend.upload);

		Sent toStranger = send(handler, 3003, 1, true);
		assertEquals(1, toStranger.errCode);
		assertEquals("n", toStranger.msg.send_status);
		assertFalse(toStranger.upload);
		// it is still kept, as failed
		waitForSession(3003, toStranger.msg);
	}

	@Test
	public void aHundredMessagesAMinuteHoldBackOnlyGifs() throws Exception {
		ConnectionHandler handler = offline();
		for (int i = 1; i < 100; i++) {
			assertEquals(0, send(handler, 2002, 16, false).errCode);
		}
		// the 100th within a minute reports the limit; it still goes, as the flag it read was open
		Sent hundredth = send(handler, 2002, 16, false);
		assertEquals(2, hundredth.errCode);
		assertTrue(hundredth.upload);

		Sent text = send(handler, 2002, 1, false);
		assertEquals(2, text.errCode);
		assertEquals("", text.msg.send_status);
		assertTrue(text.upload);

		Sent gif = send(handler, 2002, 16, false);
		assertEquals(2, gif.errCode);
		assertEquals("n", gif.msg.send_status);
		assertFalse(gif.upload);
		waitForSession(2002, gif.msg);
	}

	/** Reads one frame the client wrote. */
	private static byte[] readFrame(DataInputStream in) throws Exception {
		assertEquals(Constants.MSG_START_SIGN, in.readByte());
		int len = in.readInt();
		byte[] frame = new byte[Constants.MSG_HEAD_LEN + len];
		ByteBuffer.wrap(frame).put(Constants.MSG_START_SIGN).putInt(len);
		in.readFully(frame, 5, frame.length - 5);
		assertEquals(Constants.MSG_END_SIGN, frame[frame.length - 1]);
		return frame;
	}

	private static short type(byte[] frame) {
		return ByteBuffer.wrap(frame).getShort(14);
	}

	@Test
	public void logsInKeepsHeartbeatAndIsKickedOverASocket() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(20);
		PushServiceShareData.getInstance().setIsLogout(false);
		List<Integer> loginStatus = new CopyOnWriteArrayList<Integer>();
		ConnectionHandler handler = new ConnectionHandler(loginStatus::add,
				listener -> listener.onGetSocketIpAndPort("127.0.0.1", server.getLocalPort()), null,
				new ImTestSupport.Utils());
		// a heartbeat every second instead of every two minutes
		Field heartTime = ConnectionHandler.class.getDeclaredField("heart_time");
		heartTime.setAccessible(true);
		heartTime.setInt(handler, 1);

		Socket[] accepted = new Socket[1];
		waitFor(() -> {
			try {
				if (accepted[0] == null) {
					accepted[0] = server.accept();
				}
			} catch (SocketTimeoutException e) {
				// not yet
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return accepted[0] != null;
		});
		Socket socket = accepted[0];
		socket.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();

		byte[] login = readFrame(in);
		assertEquals(Constants.MSG_LOGIN_LEN, login.length);
		assertEquals(Constants.MSG_TYPE_LOGIN, type(login));
		assertEquals(ME, ByteBuffer.wrap(login).getLong(17));
		assertArrayEquals(ImTestSupport.AUTH.getBytes("UTF-8"), Arrays.copyOfRange(login, 25, 57));
		out.write(ImTestSupport.statusFrame(Constants.MSG_TYPE_LOGIN_STATUS, ME, 200));
		waitFor(() -> loginStatus.contains(200));

		// an answered heartbeat is no longer pending, so the next tick sends another on the same
		// connection instead of reconnecting
		for (int i = 0; i < 2; i++) {
			byte[] beat = readFrame(in);
			assertEquals(Constants.MSG_TYPE_HEART_BEAT, type(beat));
			out.write(beat);
		}

		out.write(ImTestSupport.statusFrame(Constants.MSG_TYPE_KICKED, ME, 0));
		// the client hangs up and stays logged out
		while (in.read() != -1) {
		}
		assertTrue(PushServiceShareData.getInstance().getIsLogout());
		List<Intent> pushed = ImTestSupport.broadcasts(QuaviViaBroadCastAction.ACTION_PUSH_MSG_RECIVE);
		ArrayList<QyxMsg> kicked = pushed.get(pushed.size() - 1).getParcelableArrayListExtra("message");
		assertEquals("7", kicked.get(0).msg_type);
		socket.close();
		server.close();
	}
}
