package com.pelvalor.android.protocol;

/**
 * A socket frame: the header fields every frame carries, plus the sender, login type, check code
 * and end byte that most bodies hold. Subclasses set their own msg_type and, where the frame has
 * a fixed size, its len.
 */
public class MsgBase {
	public byte start = Constants.MSG_START_SIGN;
	public int len;
	public byte version = Constants.MSG_VERSION;
	public long msg_no;
	public short msg_type;
	public byte login_type = Constants.LOGIN_TYPE;
	public long from_cust_id;
	public int check_code;
	public byte end = Constants.MSG_END_SIGN;
}
