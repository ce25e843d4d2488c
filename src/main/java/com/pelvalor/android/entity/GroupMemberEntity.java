package com.pelvalor.android.entity;

/**
 * 群成员: one row of GROUP_TALK_CUST. ObjSqlReserver stores every declared field as a column, so
 * the fields are exactly the table's.
 */
public class GroupMemberEntity {
	public long group_id = 0; // 群ID
	public long cust_id = 0; // 成员ID
	public String nick_name = ""; // 成员昵称
	public String role = ""; // 群内角色
	public String rank_name = ""; // 等级名称
	public int cust_class = 0; // 成员等级
	public String group_member_json = ""; // 成员JSON
}
