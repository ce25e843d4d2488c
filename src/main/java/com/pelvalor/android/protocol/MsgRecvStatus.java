package com.pelvalor.android.protocol;

/**
 * Receipt for a received talk message (type 8), body: from_cust_id, msg_id.
 */
public class MsgRecvStatus extends MsgBase {
	public long msg_id;

	public MsgRecvStatus() {
		msg_type = Constants.MSG_TYPE_RECV_STATUS;
		len = Constants.MSG_RECV_STATUS_LEN - Constants.MSG_HEAD_LEN;
	}
}
