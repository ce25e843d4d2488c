/*
 * Holds one friend's profile as public, serializable fields, and orders friends by their nickname.
 * generateQueryString and compare both take their key from the shared static
 * ChinesePinyinUtility's getSortKey. Any instance can serve as the Comparator, because compare
 * reads only its two arguments and never the receiver.
 */
package com.pelvalor.android.entity;

import android.common.ChinesePinyinUtility;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 好友实体对象
 */
public class FriendEntity implements Comparator<FriendEntity>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 拼音公共类
	 */
	private static ChinesePinyinUtility chinesePinyinUtility = new ChinesePinyinUtility();

	public String cust_id = ""; // 好友id
	public String nick_name = ""; // 好友名称
	public String remarks_name = "";// 好友备注名称
	public String real_name = ""; // 好友真实姓名
	public String pinyin_name = "";// 好友姓名全拼
	public String birthday = ""; // 好友生日
	public String mobile = ""; // 好友手机号
	public String email = ""; // 好友邮箱
	public String label = ""; // 好友标签
	public String idenum = ""; // 好友身份证号码
	public String friend_json = ""; // 好友列表的JSON
	public int sex; // 好友性别
	public int age; // 好友年龄
	public int is_top; // 是否置顶
	public int is_remind; // 是否消息免打扰

	/**
	 * 获取昵称的拼音排序键
	 * 
	 * @return 昵称的排序键，昵称为空时返回空格
	 */
	public String generateQueryString() {
		// A single space is the fallback when nick_name is null or empty, so callers always get a
		// non-null, non-empty key without calling getSortKey.
		String result = " ";
		if (!TextUtils.isEmpty(nick_name)) {
			result = chinesePinyinUtility.getSortKey(nick_name);
		}
		return result;
	}

	/**
	 * 按昵称的拼音排序键比较两个好友
	 * 
	 * @param s1
	 *            已有的好友data
	 * @param s2
	 *            新进来的好友data
	 * @return 比较结果
	 */
	@Override
	public int compare(FriendEntity s1, FriendEntity s2) {

		// Unlike generateQueryString, there is no empty-nickname fallback here, so both nicknames
		// go straight to getSortKey. The keys are then ordered by String.compareTo, which compares
		// them char by char.
		String key1 = chinesePinyinUtility.getSortKey(s1.nick_name);
		String key2 = chinesePinyinUtility.getSortKey(s2.nick_name);
		return key1.compareTo(key2);
	}

	/**
	 * friend_json is not included in this text.
	 */
	@Override
	public String toString() {
		return "FriendEntity [cust_id=" + cust_id + ", nick_name=" + nick_name
				+ ", real_name=" + real_name + ", remarks_name = "
				+ remarks_name + ",pinyin_name=" + pinyin_name + ",birthday="
				+ birthday + ", mobile=" + mobile + ",email=" + email
				+ ",idenum=" + idenum + ",age=" + age + ",label=" + label
				+ ",is_top=" + is_top + ",is_remind=" + is_remind + ",sex="
				+ sex + "]";
	}

}
