package com.pelvalor.android.entity;

import com.pelvalor.android.utilities.DateUtils;

/**
 * 系统消息: one row of SYSTEM_INFO. msg_time is in seconds, as text, and defaults to now.
 */
public class SystemMsgEntity {
	public long id = 0;
	public int msg_type = 0;
	public String msg_no = "";
	public String msg_time = DateUtils.getCurrentSeconds() + "";
	public String content_json = "";
}
