package com.syrenex.xuyuanchi.entities;

/**
 * A customer's profile as the API hands it out, with the remarks the viewer keeps on a friend.
 */
public class QYXUserEntity {
	public String custid;
	public String nickname;
	public String realname;
	public String pinyinname;
	public String email;
	public String mobile;
	public String birthday;
	public String area;
	public String idenum;
	public String signature;
	public int sex;
	public int age;
	public int status;
	public int is_friend;
	public String remarkname;
	public String remarkMemo;
	public String remarkPhonenumber;
}
