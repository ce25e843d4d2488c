package com.syrenex.xuyuanchi.entities;

/**
 * A request to join a group, from the system messages.
 */
public class RequestAcceptGroupEntity {
	public String msg_no;
	public int msg_type;
	public String msg_time;
	public int notice_id;
	public String from_cust_id;
	public String from_cust_name;
	public String content;
}
