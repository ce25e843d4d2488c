package com.pelvalor.android.protocol;

import com.pelvalor.android.utilities.DateUtils;

/**
 * Talk message sent (type 3), body: chat_type, login_type, login_auth, msg_expire_time (0 never
 * expires), msg_time, chat_id, from_cust_id, to_cust_id, content_len, content. len is computed
 * when the frame is written.
 */
public class MsgTalkSend extends MsgBase {
	public byte chat_type;
	public String login_auth = "";
	public int msg_expire_time;
	public long msg_time = DateUtils.getCurrentSeconds();
	public long chat_id;
	public long to_cust_id;
	public int content_len;
	public String content = "";

	public MsgTalkSend() {
		msg_type = Constants.MSG_TYPE_TALK_SEND;
	}
}
