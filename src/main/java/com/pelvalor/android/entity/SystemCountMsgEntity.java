package com.pelvalor.android.entity;

/**
 * How many system messages of one msg_type have come: one row of SYSTEM_COUNT_INFO.
 */
public class SystemCountMsgEntity {
	public int msg_type = 0;
	public String msg_no = "";
	public int msg_count = 0;
}
