/*
 * Column names for the TOP_MSG table, which keeps one latest-message row per conversation with its
 * unread count and pin flag.
 */
package com.pelvalor.android.database;

/**
 * <p>
 * Description:最新消息表字段
 * </p>
 */
public class DBTopMsgColumns {

	public static final String MSG_NO = "msg_no";

	public static final String MSG_ID = "msg_id";

	public static final String CHAT_TYPE = "chat_type";

	public static final String OPERATION_TYPE = "operation_type";

	public static final String IS_EDITOR = "is_editor";

	public static final String IS_AT = "is_at";

	public static final String MSG_TIME = "msg_time";

	public static final String CHAT_ID = "chat_id";

	public static final String FROM_CUST_ID = "from_cust_id";

	public static final String FROM_CUST_NAME = "from_cust_name";

	public static final String CHAT_NAME = "chat_name";

	public static final String CONTENT = "content";

	public static final String CONTENT_JSON = "content_json";

	/**
	 * The constant name differs from its value: the column is category.
	 */
	public static final String MSG_CONTENT_TYPE = "category";

	public static final String IS_TOP = "is_top";

	/**
	 * Indexed on its own by CREATE_TAL_TOP_MSG_INDEX1.
	 */
	public static final String MSG_COUNT = "msg_count";

	public static final String MSG_TYPE = "msg_type";

}
