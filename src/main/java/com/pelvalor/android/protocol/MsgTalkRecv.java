package com.pelvalor.android.protocol;

/**
 * Talk message received (type 5), body: chat_type, msg_time, chat_id, from_cust_id, to_cust_id,
 * msg_id, content_len, content.
 */
public class MsgTalkRecv extends MsgBase {
	public byte chat_type;
	public long msg_time;
	public long chat_id;
	public long to_cust_id;
	public long msg_id;
	public int content_len;
	public String content;
}
