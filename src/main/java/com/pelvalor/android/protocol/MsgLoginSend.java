package com.pelvalor.android.protocol;

/**
 * Login frame (type 1), body: login_type, from_cust_id, login_auth.
 */
public class MsgLoginSend extends MsgBase {
	public String login_auth = "";

	public MsgLoginSend() {
		msg_type = Constants.MSG_TYPE_LOGIN;
		len = Constants.MSG_LOGIN_LEN - Constants.MSG_HEAD_LEN;
	}
}
