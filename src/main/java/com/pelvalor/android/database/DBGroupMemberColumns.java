/*
 * Column names for the GROUP_TALK_CUST group member table, where group_id plus cust_id identifies
 * one row.
 */
package com.pelvalor.android.database;

/**
 * <p>
 * Description:群成员表字段
 * </p>
 */
public class DBGroupMemberColumns {

	public static final String GROUP_ID = "group_id";
	public static final String CUST_ID = "cust_id";
	public static final String NICK_NAME = "nick_name";
	public static final String RANK_NAME = "rank_name";
	public static final String ROLE = "role";
	public static final String CUST_CLASS = "cust_class";
	public static final String GROUP_MEMBER_JSON = "group_member_json";

}
