package com.pelvalor.android.protocol;

/**
 * Fixed values of the socket protocol. Every frame is: start byte, len (4), version (1), msg_no
 * (8), msg_type (2), then the type's body, a 4-byte check code and the end byte. Multi-byte
 * fields are big-endian, and len counts everything after the 16-byte header.
 */
public class Constants {

	public static final byte MSG_START_SIGN = 0x02;

	public static final byte MSG_END_SIGN = 0x03;

	public static final byte MSG_VERSION = 1;

	/**
	 * login_type of the frames this client writes: 1, as the HTTP login's logintype.
	 */
	public static final byte LOGIN_TYPE = 1;

	/**
	 * The login auth string is written without a length, so it always takes this many bytes.
	 */
	public static final int LOGIN_AUTH_LEN = 32;

	// msg_type codes, as MessageHandle dispatches and sends them
	public static final short MSG_TYPE_LOGIN = 1;
	public static final short MSG_TYPE_LOGIN_STATUS = 2;
	public static final short MSG_TYPE_TALK_SEND = 3;
	public static final short MSG_TYPE_TALK_SEND_STATUS = 4;
	public static final short MSG_TYPE_TALK_RECV = 5;
	public static final short MSG_TYPE_HEART_BEAT = 6;
	public static final short MSG_TYPE_KICKED = 7;
	public static final short MSG_TYPE_RECV_STATUS = 8;

	/**
	 * start, len, version, msg_no and msg_type
	 */
	public static final int MSG_HEAD_LEN = 16;

	private static final int HEAD_AND_TAIL_LEN = MSG_HEAD_LEN + 4 + 1;

	/**
	 * Login and heartbeat bodies: login_type, from_cust_id and the auth string.
	 */
	public static final int MSG_LOGIN_LEN = HEAD_AND_TAIL_LEN + 1 + 8 + LOGIN_AUTH_LEN;

	public static final int MSG_HEART_BEAT_LEN = MSG_LOGIN_LEN;

	/**
	 * Receipt body: from_cust_id and msg_id.
	 */
	public static final int MSG_RECV_STATUS_LEN = HEAD_AND_TAIL_LEN + 8 + 8;

	/**
	 * Talk body without its content: chat_type, login_type, auth, msg_expire_time, msg_time,
	 * chat_id, from_cust_id, to_cust_id and content_len.
	 */
	public static final int MSG_TALK_SEND_LEN = HEAD_AND_TAIL_LEN + 1 + 1 + LOGIN_AUTH_LEN + 4 + 8 * 4 + 4;
}
