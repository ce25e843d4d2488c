/*
 * Stand-in for the app's IM socket server (the address Cust/Cust/getServer hands out), which
 * can't be had: a java.net server on 127.0.0.1 that speaks the frames of
 * com.pelvalor.android.message.MessageConversionHandler (start byte, big-endian len, version,
 * msg_no, msg_type, body, XOR check code, end byte; each body as its protocol.Msg* class tells).
 * A login frame gets a login status, 200 when its auth is the one the API's latest login handed
 * out, else 401; a second login of the same account kicks the first connection. A heartbeat gets
 * a heartbeat. A talk frame gets a send status (403 when a one-to-one recipient is not a friend)
 * and goes as a talk-receive frame to its recipient, or to each other member of its group, when
 * connected, else it is kept for the offline-message request. Receipts are taken.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalor.android.protocol.Constants;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImServer {
	private final Store mStore;
	private final ServerSocket mServer;
	/** The logged-in connection of each customer. */
	private final Map<Long, Connection> mOnline = new ConcurrentHashMap<Long, Connection>();

	public ImServer(Store store, int port) throws IOException {
		mStore = store;
		mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this::accept, "im-accept");
		thread.setDaemon(true);
		thread.start();
	}

	public String getHost() {
		return mServer.getInetAddress().getHostAddress();
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public boolean isOnline(long custId) {
		return mOnline.containsKey(custId);
	}

	public void stop() throws IOException {
		mServer.close();
		for (Connection connection : mOnline.values()) {
			connection.close();
		}
	}

	private void accept() {
		while (!mServer.isClosed()) {
			try {
				new Connection(mServer.accept()).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/**
	 * Hands a talk message to customer to as a talk-receive frame, or keeps it for the
	 * offline-message request when to is not connected; a group's message (to 0) goes so to each
	 * of its members but the sender.
	 */
	public void deliver(byte chat_type, long chat_id, long from, long to, long msg_no, String content) {
		Store.Group group = chat_type == 2 && to == 0 ? mStore.groups.get(chat_id) : null;
		if (group != null) {
			for (long member : group.members) {
				if (member != from) {
					deliver(chat_type, chat_id, from, member, msg_no, content);
				}
			}
			return;
		}
		deliverTo(to, chat_type, chat_id, from, to, msg_no, content);
	}

	/** The same talk message handed to customer recipient, who need not be its addressee. */
	public void deliverTo(long recipient, byte chat_type, long chat_id, long from, long to, long msg_no, String content) {
		long msg_id = mStore.nextId();
		long msg_time = System.currentTimeMillis() / 1000;
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		Connection connection = mOnline.get(recipient);
		if (connection != null && connection.send(Constants.MSG_TYPE_TALK_RECV, msg_no,
				ByteBuffer.allocate(1 + 8 * 5 + 4 + bytes.length).put(chat_type).putLong(msg_time).putLong(chat_id)
						.putLong(from).putLong(to).putLong(msg_id).putInt(bytes.length).put(bytes).array())) {
			return;
		}
		// as JsonToQyxMsg.serializeOffLineMsg reads it
		JsonObject json = new JsonObject();
		json.addProperty("msg_id", msg_id + "");
		json.addProperty("msg_no", Long.toUnsignedString(msg_no));
		json.addProperty("msg_type", Constants.MSG_TYPE_TALK_RECV + "");
		json.addProperty("chat_type", chat_type);
		json.addProperty("chat_id", chat_id);
		json.addProperty("from_cust_id", from + "");
		json.addProperty("to_cust_id", to + "");
		json.addProperty("msg_time", msg_time + "");
		try {
			json.add("content", JsonParser.parseString(content).getAsJsonObject());
		} catch (RuntimeException e) {
			json.addProperty("content", content);
		}
		mStore.offline(recipient).add(json);
	}

	/** The check code: the body XORed in 4-byte groups, read big-endian. */
	static int checkCode(byte[] body) {
		byte[] word = new byte[4];
		for (int i = 0; i < body.length; i++) {
			word[i % 4] ^= body[i];
		}
		return ByteBuffer.wrap(word).getInt();
	}

	private class Connection extends Thread {
		private final Socket mSocket;
		private long mCustId;

		Connection(Socket socket) {
			super("im-connection");
			setDaemon(true);
			mSocket = socket;
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				while (true) {
					if (in.readByte() != Constants.MSG_START_SIGN) {
						continue;
					}
					int len = in.readInt();
					if (len < 5 || len > 1 << 20) {
						continue;
					}
					byte[] rest = new byte[Constants.MSG_HEAD_LEN - 5 + len];
					in.readFully(rest);
					ByteBuffer frame = ByteBuffer.wrap(rest);
					frame.get();
					long msg_no = frame.getLong();
					short type = frame.getShort();
					byte[] body = Arrays.copyOfRange(rest, 11, rest.length - 5);
					// a frame that fails its check is dropped, as the client drops one
					if (rest[rest.length - 1] == Constants.MSG_END_SIGN
							&& frame.getInt(rest.length - 5) == checkCode(body)) {
						handle(type, msg_no, ByteBuffer.wrap(body));
					}
				}
			} catch (IOException e) {
				// the client hung up
			} finally {
				close();
			}
		}

		private void handle(short type, long msg_no, ByteBuffer body) {
			if (type == Constants.MSG_TYPE_LOGIN) {
				byte login_type = body.get();
				long cust_id = body.getLong();
				byte[] auth = new byte[Constants.LOGIN_AUTH_LEN];
				body.get(auth);
				Store.Customer customer = mStore.customers.get(cust_id);
				boolean ok = customer != null && customer.auth != null
						&& customer.auth.equals(new String(auth, StandardCharsets.UTF_8));
				if (ok) {
					mCustId = cust_id;
					Connection older = mOnline.put(cust_id, this);
					if (older != null && older != this) {
						older.send(Constants.MSG_TYPE_KICKED, 0, status(login_type, cust_id, 0));
						older.close();
					}
				}
				send(Constants.MSG_TYPE_LOGIN_STATUS, msg_no, status(login_type, cust_id, ok ? 200 : 401));
			} else if (type == Constants.MSG_TYPE_HEART_BEAT) {
				send(type, msg_no, body.array());
			} else if (type == Constants.MSG_TYPE_TALK_SEND) {
				byte chat_type = body.get();
				byte login_type = body.get();
				body.position(body.position() + Constants.LOGIN_AUTH_LEN + 4);
				body.getLong();
				long chat_id = body.getLong(), from = body.getLong(), to = body.getLong();
				byte[] content = new byte[body.getInt()];
				body.get(content);
				Store.Group group = mStore.groups.get(chat_id);
				// one-to-one to a friend only
				int status = from != mCustId || mCustId == 0 ? 401
						: chat_type == 1 ? !mStore.customers.containsKey(to) ? 404 : mStore.areFriends(from, to) ? 200 : 403
						: group != null && group.members.contains(from) ? 200 : 404;
				send(Constants.MSG_TYPE_TALK_SEND_STATUS, msg_no, ByteBuffer.allocate(1 + 1 + 8 * 3 + 4 + 8)
						.put(chat_type).put(login_type).putLong(chat_id).putLong(from).putLong(to).putInt(status)
						.putLong(System.currentTimeMillis() / 1000).array());
				if (status == 200) {
					mStore.talks.put(Long.toUnsignedString(msg_no), new Store.Talk(chat_type, chat_id, from, to));
					deliver(chat_type, chat_id, from, to, msg_no, new String(content, StandardCharsets.UTF_8));
				}
			}
			// receipts (MSG_TYPE_RECV_STATUS) are taken; nothing answers them
		}

		private byte[] status(byte login_type, long cust_id, int status) {
			return ByteBuffer.allocate(1 + 8 + 4).put(login_type).putLong(cust_id).putInt(status).array();
		}

		/** Writes one frame; false when the connection is gone. */
		synchronized boolean send(short type, long msg_no, byte[] body) {
			try {
				OutputStream out = mSocket.getOutputStream();
				out.write(ByteBuffer.allocate(Constants.MSG_HEAD_LEN + body.length + 5).put(Constants.MSG_START_SIGN)
						.putInt(body.length + 5).put(Constants.MSG_VERSION).putLong(msg_no).putShort(type).put(body)
						.putInt(checkCode(body)).put(Constants.MSG_END_SIGN).array());
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			mOnline.remove(mCustId, this);
			try {
				mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
