/*
 * Column names for the FRIENDS table, used by DbConstant to build the schema and by FriendDB to
 * read and write rows by name.
 */
package com.pelvalor.android.database;

/**
 * <p>
 * Description:好友表字段
 * </p>
 */
public class DBFriendColumns {

	/**
	 * Table name used in both the CREATE TABLE statement and every FriendDB query.
	 */
	public static final String TABLE_FRIEND = "FRIENDS";

	public static final String CUST_ID = "cust_id";
	/**
	 * Maps to the column named pinyin_name, so SQL must use that spelling.
	 */
	public static final String PINGYING_NAME = "pinyin_name";
	public static final String NICK_NAME = "nick_name";
	public static final String REMARKS_NAME = "remarks_name";
	public static final String REAL_NAME = "real_name";
	public static final String BIRTHDAY = "birthday";
	public static final String MOBILE = "mobile";
	public static final String EMAIL = "email";
	public static final String IDENUM = "idenum";
	public static final String LABEL = "label";
	public static final String SEX = "sex";
	public static final String AGE = "age";
	public static final String IS_REMIND = "is_remind";
	public static final String IS_TOP = "is_top";
	public static final String FRIEND_JSON = "friend_json";

}
