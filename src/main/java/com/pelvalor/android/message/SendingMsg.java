package com.pelvalor.android.message;

import com.pelvalor.android.protocol.QyxMsg;

/**
 * A sent message waiting for the server's send status; unacknowledged ones are resent after a
 * login.
 */
public class SendingMsg {
	public QyxMsg msg;
	public boolean is_sended = false;
}
