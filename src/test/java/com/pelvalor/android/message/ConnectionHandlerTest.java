package com.pelvalor.android.message;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvalor.android.callback.socket.ISendMessageListener;
import com.pelvalor.android.callback.socket.IUploadAttacResultListener;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.BaseAttachmentModel;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		// the 100th within a minute reports the limit and is held back with it
		Sent hundredth = send(handler, 2002, 16, false);
		assertEquals(2, hundredth.errCode);
		assertEquals("n", hundredth.msg.send_status);
		assertFalse(hundredth.upload);

		Sent text = send(handler, 2002, 1, false);
		assertEquals(2, text.errCode);
		assertEquals("", text.msg.send_status);
		assertTrue(text.upload);

		Sent gif = send(handler, 2002, 16, false);
		assertEquals(2, gif.errCode);
		assertEquals("n", gif.msg.send_status);
		assertFalse(gif.upload);
		// it is still kept; each message is stored on its own thread, so the one that the session
		// list shows last can be any of them
		waitFor(() -> new TalkMsgManager().queryChatLastMsgs(gif.msg.from_cust_id, 2002, 0, 200).stream()
				.anyMatch(stored -> gif.msg.msg_no.equals(stored.msg_no)));
	}
}
