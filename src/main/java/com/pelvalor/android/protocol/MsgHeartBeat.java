package com.pelvalor.android.protocol;

/**
 * Heartbeat frame (type 6), laid out as the login frame. The server answers with the same msg_no;
 * a reply is read up to from_cust_id.
 */
public class MsgHeartBeat extends MsgBase {
	public String login_auth = "";

	public MsgHeartBeat() {
		msg_type = Constants.MSG_TYPE_HEART_BEAT;
		len = Constants.MSG_HEART_BEAT_LEN - Constants.MSG_HEAD_LEN;
	}
}
