package com.pelvalor.android.entity;

/**
 * 好友请求: one row of FRIENDS_REQUEST. request_status is "created" or "Accepted", "" when the
 * request type sets none.
 */
public class UserRequestEntity {
	public int _id = 0;
	public long notice_id = 0;
	public long from_cust_id = 0;
	public String from_cust_name = "";
	public String content = "";
	public String request_type = "";
	public String request_time = "";
	public String request_status = "";
}
