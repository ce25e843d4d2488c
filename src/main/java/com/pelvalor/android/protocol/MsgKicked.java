package com.pelvalor.android.protocol;

/**
 * Signed out because the account logged in elsewhere (type 7), body as the login answer:
 * login_type, from_cust_id, status_code.
 */
public class MsgKicked extends MsgBase {
	public int status_code;
}
