/*
 * Integer result codes for sending a message: success or one of two failures.
 */
package com.pelvalor.android.message.type;

public class SendMsgCallBackResult {
	public static final int SUCCESS_RESULT = 0;

	public static final int FAILED_NOT_FRIEND = 1;

	public static final int FAILED_IS_FORCE = 2;
}
