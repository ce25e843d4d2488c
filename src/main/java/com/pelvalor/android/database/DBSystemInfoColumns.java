/*
 * Column names shared by the SYSTEM_INFO and SYSTEM_COUNT_INFO tables and their indexes.
 */
package com.pelvalor.android.database;

/**
 * <p>
 * Description:系统消息表字段
 * </p>
 * 
 */
public class DBSystemInfoColumns {

	public static final String MSG_TYPE = "msg_type";

	public static final String MSG_NO = "msg_no";

	public static final String MSG_TIME = "msg_time";

	public static final String CONTENT_JSON = "content_json";

}
