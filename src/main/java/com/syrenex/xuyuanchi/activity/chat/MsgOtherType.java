/*
 * Negative type codes for non-message chat rows: time, new-message prompt, verification request.
 */
package com.syrenex.xuyuanchi.activity.chat;

public class MsgOtherType {

	/**
	 * 时间
	 */
	public static final int msgTime = -1;
	/**
	 * 新消息提示
	 */
	public static final int msgPromptNewMsg = -2;
	
	/**
	 * 求验证
	 */
	public static final int msgVerifMsg = -3;
}
