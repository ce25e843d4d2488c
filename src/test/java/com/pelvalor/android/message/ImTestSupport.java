package com.pelvalor.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.callback.socket.IGetIpAndPortListener;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.Constants;
import com.pelvalor.android.protocol.QyxMsg;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the IM tests share: an Application that sets the logged-in customer as the app's does, a
 * MessageUtils without content models, and the server's side of the frame protocol.
 */
public class ImTestSupport {
	public static final long ME = 1001;
	public static final String AUTH = "0123456789abcdef0123456789abcdef";

	public static class App extends QuaviViaApplication {
		@Override
		public void onCreate() {
			super.onCreate();
			setCustId(ME + "");
			setCustName("me");
			// a helper left by an earlier test's Application points at that test's files
			getDbHelper().close();
			PushServiceShareData.getInstance().setCustId(ME + "");
			PushServiceShareData.getInstance().setAuth(AUTH);
		}
	}

	public static class Utils extends MessageUtils {
		@Override
		protected BaseContentModel getContentModel(int msg_content_type, JSONObject jsonObject) {
			return null;
		}

		@Override
		protected JSONObject sendMsgContentJson(QyxMsg mQyxMsg) {
			return null;
		}

		@Override
		protected boolean isSaveToTalkMsgInfo(int msg_content_type) {
			return false;
		}

		@Override
		protected boolean isSaveToSystemInfo(int msg_content_type) {
			return false;
		}

		@Override
		protected BaseContentModel gsonToContentModel(int msg_content_type, JSONObject jsonObject) {
			return null;
		}
	}

	/** A frame as the server writes it: header, body, the check code over the body, end byte. */
	public static byte[] frame(short type, long msg_no, byte[] body) throws IOException {
		return ByteBuffer.allocate(Constants.MSG_HEAD_LEN + body.length + 5).put(Constants.MSG_START_SIGN)
				.putInt(body.length + 5).put(Constants.MSG_VERSION).putLong(msg_no).putShort(type).put(body)
				.putInt(MessageConversionHandler.getMsgCheckCode(body, body.length)).put(Constants.MSG_END_SIGN).array();
	}

	/**
	 * What the server does with a talk frame a client sent: checks it and hands it on as a
	 * received talk frame with its own msg_id.
	 */
	public static byte[] relay(byte[] sent, long msg_id) throws IOException {
		ByteBuffer in = ByteBuffer.wrap(sent);
		assertEquals(Constants.MSG_START_SIGN, in.get());
		assertEquals(sent.length - Constants.MSG_HEAD_LEN, in.getInt());
		in.get();
		long msg_no = in.getLong();
		assertEquals(Constants.MSG_TYPE_TALK_SEND, in.getShort());
		byte chat_type = in.get();
		in.position(in.position() + 1 + Constants.LOGIN_AUTH_LEN + 4);
		long msg_time = in.getLong(), chat_id = in.getLong(), from = in.getLong(), to = in.getLong();
		byte[] content = new byte[in.getInt()];
		in.get(content);
		int body_len = in.position() - Constants.MSG_HEAD_LEN;
		assertEquals(MessageConversionHandler.getMsgCheckCode(
				Arrays.copyOfRange(sent, Constants.MSG_HEAD_LEN, in.position()), body_len), in.getInt());
		assertEquals(Constants.MSG_END_SIGN, in.get());
		return frame(Constants.MSG_TYPE_TALK_RECV, msg_no, ByteBuffer.allocate(1 + 8 * 5 + 4 + content.length)
				.put(chat_type).putLong(msg_time).putLong(chat_id).putLong(from).putLong(to).putLong(msg_id)
				.putInt(content.length).put(content).array());
	}

	/**
	 * Stops a handler for good, so that it cannot log in to a later test's server as that test's
	 * customer: stopAll leaves running the timer that reconnects, and the disconnect that it
	 * causes asks for the address again.
	 */
	public static void stop(ConnectionHandler handler) throws ReflectiveOperationException {
		Field lookup = ConnectionHandler.class.getDeclaredField("mIGetIpAndPortListener");
		lookup.setAccessible(true);
		lookup.set(handler, (IGetIpAndPortListener) listener -> {
		});
		Method stopCheck = ConnectionHandler.class.getDeclaredMethod("stopCheckHeartTimer");
		stopCheck.setAccessible(true);
		stopCheck.invoke(handler);
		handler.stopAll();
	}

	/** Runs the main looper until done holds, for at most 10 seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		boolean held;
		// held is what the loop saw: asking again could meet a post that a socket thread made since
		while (!(held = done.getAsBoolean()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", held);
	}

	/**
	 * The app's broadcasts of this action so far. The socket threads add to Robolectric's list
	 * while a test reads it, so the list is copied before it is walked.
	 */
	public static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Object intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray()) {
			if (action.equals(((Intent) intent).getAction())) {
				found.add((Intent) intent);
			}
		}
		return found;
	}
}
