package com.pelvalor.android.protocol;

/**
 * Answer to a sent talk message (type 4), body: chat_type, login_type, chat_id, from_cust_id,
 * to_cust_id, status_code (200 delivered), msg_time. msg_no is the sent message's.
 */
public class MsgTalkSendStatus extends MsgBase {
	public byte chat_type;
	public long chat_id;
	public long to_cust_id;
	public int status_code;
	public long msg_time;
	public long msg_id;
}
