package com.pelvalor.android.protocol;

/**
 * Login answer (type 2), body: login_type, from_cust_id, status_code (200 logged in, 401 refused).
 */
public class MsgLoginStatus extends MsgBase {
	public int status_code;
}
