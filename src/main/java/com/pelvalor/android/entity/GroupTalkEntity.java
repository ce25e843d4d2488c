package com.pelvalor.android.entity;

import java.io.Serializable;

public class GroupTalkEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public long group_id = 0; // 群ID
	public String group_name = ""; // 群名
	public int group_type = 0; // 群的类型
	public String created_date = ""; // 群成立日期

	public int is_top = 0; // 是否在最上面
	/**
	 * Not every default is zero. is_admin and join_status start at -1, and is_shock,
	 * is_show_member_name and is_sound start at 1 until overwritten.
	 */
	public int is_admin = -1; // 是否是群主
	public int is_save_to_book = 0; // 是否保存到通讯录
	public int max_count = 0; // 群最大人数
	public int has_count = 0; // 拥有的群的好友
	public String group_info_json = ""; // 群信息
	public String introduce = ""; // 群详情
	public String creator_cust_name = ""; // 创建者的昵称
	public String creator_cust_id = ""; // 创建者的ID
	public String my_name_in_group = "";// 自己在群内的名字
	public int org_type_id = 0; // 组织类型
	public int org_id = 0;
	public int request_count = 0;
	public int is_shock = 1;// 是否震动
	public int is_remind = 0; // 是否通知
	public int is_show_member_name = 1; // 是否显示群成员昵称
	public int is_sound = 1;// 是否在前台接收消息时有提示音
	public int join_status = -1;// 加群状态

}
