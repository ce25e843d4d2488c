/*
 * Holds the SQLite DDL text for the friend, friend request, news, system message, group, group
 * member, chat message and latest-message tables and their indexes, built by joining strings from
 * the DB*Columns constants. Nothing here runs SQL: each constant is one complete statement, ready
 * to execute. Tables and indexes are separate strings, so each index statement must run after its
 * own table's CREATE TABLE. Where a column class exists, column names come from it, so changing a
 * value there changes the schema.
 */
package com.pelvalor.android.database;

public class DbConstant {
	
	// ----------------------
	// 好友表、创建表和创建索引
	public final static String CREATE_FRIEND = "CREATE TABLE "
			+ DBFriendColumns.TABLE_FRIEND + "("
			+ DBFriendColumns.CUST_ID + " TEXT PRIMARY KEY,"
			+ DBFriendColumns.NICK_NAME + " TEXT,"
			+ DBFriendColumns.REMARKS_NAME + " TEXT,"
			+ DBFriendColumns.REAL_NAME + " TEXT,"
			+ DBFriendColumns.PINGYING_NAME + " TEXT,"
			+ DBFriendColumns.LABEL + " TEXT,"
			+ DBFriendColumns.MOBILE + " TEXT,"
			+ DBFriendColumns.BIRTHDAY + " TEXT,"
			+ DBFriendColumns.EMAIL + " TEXT,"
			+ DBFriendColumns.IDENUM + " TEXT,"
			+ DBFriendColumns.AGE + " BIGINT,"
			+ DBFriendColumns.IS_REMIND + " BIGINT,"
			+ DBFriendColumns.IS_TOP + " BIGINT,"
			+ DBFriendColumns.SEX + " BIGINT,"
			+ DBFriendColumns.FRIEND_JSON+ " TEXT"
			+ ");"; // 好友表

	/**
	 * Indexes FRIENDS.cust_id. Like every CREATE INDEX in this class, it lacks IF NOT EXISTS, so
	 * SQLite rejects a second run against the same database.
	 */
	public final static String CREATE_FRIENDS_CUST_ID_INDEX = "CREATE INDEX \"friends_cust_id\" ON \"FRIENDS\" (\""
			+ DBFriendColumns.CUST_ID + "\")";

	// ------------------------------------------------------
	// 好友请求表、索引
	public final static String CREATE_REQUEST = "Create TABLE FRIENDS_REQUEST("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "notice_id BIGINT,"
			+ "from_cust_name TEXT,"
			+ "from_cust_id BIGINT,"
			+ "content TEXT,"
			+ "request_type TEXT,"
			+ "request_time TEXT,"
			+ "request_status TEXT)"; // 好友请求表

	/**
	 * request_time is TEXT, so this index orders by string comparison, not by number.
	 */
	public final static String CREATE_REQUEST_INDEX = "CREATE INDEX \"friends_request_request_time\" ON \"FRIENDS_REQUEST\" (\""
			+ "request_time" + "\")";

	// -------------------------------------------
	// 新闻表、新闻消息索引
	public final static String CREATE_NEWS = "Create TABLE NEWS("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "from_cust_name TEXT,"
			+ "msg_no TEXT,"
			+ "from_cust_id BIGINT,"
			+ "msg_type BIGINT,"
			+ "time TEXT," + "news_json"
			+ " TEXT)"; // 社群动态

	/**
	 * Supports filtering news rows by msg_type.
	 */
	public final static String CREATE_NEWS_INDEX = "CREATE INDEX \"news_msg_type\" ON \"NEWS\" (\""
			+ "msg_type" + "\")";

	/**
	 * Supports lookups by msg_no, which is TEXT.
	 */
	public final static String CREATE_NEWS_MSG_NO_INDEX = "CREATE INDEX \"news_msg_no\" ON \"NEWS\" (\""
			+ "msg_no" + "\")";

	// ---------------------------------------
	// 系统消息表、创建表和创建索引
	public final static String CREATE_SYSTEM = "Create TABLE SYSTEM_INFO("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DBSystemInfoColumns.MSG_TYPE + " BIGINT,"
			+ DBSystemInfoColumns.MSG_NO + " TEXT,"
			+ DBSystemInfoColumns.MSG_TIME + " TEXT,"
			+ DBSystemInfoColumns.CONTENT_JSON + " TEXT)"; // 系统消息
	
	
	/**
	 * Uses the same msg_type, msg_no and msg_time columns as SYSTEM_INFO, but stores a msg_count
	 * integer in place of content_json.
	 */
	public final static String CREATE_SYSTEM_COUNT = "Create TABLE SYSTEM_COUNT_INFO("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DBSystemInfoColumns.MSG_TYPE + " BIGINT,"
			+ DBSystemInfoColumns.MSG_NO + " TEXT,"
			+ DBSystemInfoColumns.MSG_TIME + " TEXT," 
			+"msg_count BIGINT"  //数量
			+ ")"; // 系统消息数量

	/**
	 * Index names carry a table prefix, since SQLite index names must be unique across the whole
	 * database.
	 */
	public final static String CREATE_SYSTEM_COUNT_MSG_TYPE_INDEX = "CREATE INDEX \"system_count_msg_type\" ON \"SYSTEM_COUNT_INFO\" (\""
			+ DBSystemInfoColumns.MSG_TYPE + "\")";
	/**
	 * Supports lookups by msg_no in the count table.
	 */
	public final static String CREATE_SYSTEM_COUNT_MSG_NO_INDEX = "CREATE INDEX \"system_count_msg_no\" ON \"SYSTEM_COUNT_INFO\" (\""
			+ DBSystemInfoColumns.MSG_NO + "\")";

	/**
	 * Same columns as the count-table indexes, but built on SYSTEM_INFO.
	 */
	public final static String CREATE_SYSTEM_MSG_TYPE_INDEX = "CREATE INDEX \"system_info_msg_type\" ON \"SYSTEM_INFO\" (\""
			+ DBSystemInfoColumns.MSG_TYPE + "\")";

	/**
	 * Supports lookups by msg_no in SYSTEM_INFO.
	 */
	public final static String CREATE_SYSTEM_MSG_NO_INDEX = "CREATE INDEX \"system_info_msg_no\" ON \"SYSTEM_INFO\" (\""
			+ DBSystemInfoColumns.MSG_NO + "\")";

	// ---------------------------------------------
	// 群聊表、创建表和创建表索引
	public final static String CREATE_GROUP_TALK = "Create TABLE GROUP_TALK("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DBGroupTalkColumns.GROUP_ID + " BIGINT, "
			+ DBGroupTalkColumns.GROUP_NAME + " TEXT,"
			+ DBGroupTalkColumns.GROUP_TYPE + " INTEGER,"
			+ DBGroupTalkColumns.CREATEED_DATE + " TEXT, "
			+ DBGroupTalkColumns.INTRODUCE + " TEXT, "
			+ DBGroupTalkColumns.CREATOR_CUST_ID + " TEXT,"
			+ DBGroupTalkColumns.CREATOR_CUST_NAME + " TEXT,"
			+ DBGroupTalkColumns.MY_NAME_IN_GORUP + " TEXT,"
			+ DBGroupTalkColumns.IS_TOP + " INTEGER,"
			+ DBGroupTalkColumns.IS_SHOW_MEMBER_NAME + " INTEGER,"
			+ DBGroupTalkColumns.IS_REMIND + " INTEGER,"
			+ DBGroupTalkColumns.IS_SAVE_TO_BOOK + " INTEGER,"
			+ DBGroupTalkColumns.IS_ADMIN + " INTEGER,"
			+ DBGroupTalkColumns.MAX_COUNT + " INTEGER,"
			+ DBGroupTalkColumns.HAS_COUNT + " INTEGER,"
			+ DBGroupTalkColumns.ORG_TYPE_ID + " INTEGER,"
			+ DBGroupTalkColumns.ORG_ID + " INTEGER,"
			+ DBGroupTalkColumns.IS_SOUND + " INTEGER,"
			+ DBGroupTalkColumns.IS_SHOCK + " INTEGER,"
			+ DBGroupTalkColumns.GROUP_INFO_JSON + " TEXT,"
			+ DBGroupTalkColumns.JOIN_STATUS + " INTEGER,"
			+ DBGroupTalkColumns.REQUEST_COUNT + " INTEGER"
			+ ")";

	/**
	 * In GROUP_TALK, group_id is a plain BIGINT with no UNIQUE constraint. This index speeds
	 * lookups but does not stop two rows from sharing a group id.
	 */
	public final static String CREATE_TAL_GROUP_TALK_INDEX = "CREATE INDEX \"group_talk_group_id\" ON \"GROUP_TALK\"(\""
			+ DBGroupTalkColumns.GROUP_ID + "\")";

	// --------
	// 群聊成员信息表(自增主键，group_id和cust_id建联合唯一索引)
	public final static String CREATE_GROUP_TALK_CUST = "Create TABLE GROUP_TALK_CUST("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DBGroupMemberColumns.GROUP_ID
			+ " BIGINT,"
			+ DBGroupMemberColumns.NICK_NAME
			+ " TEXT,"
			+ DBGroupMemberColumns.ROLE
			+ " TEXT,"
			+ DBGroupMemberColumns.CUST_ID
			+ " BIGINT,"
			+ DBGroupMemberColumns.RANK_NAME
			+ " TEXT,"
			+ DBGroupMemberColumns.GROUP_MEMBER_JSON
			+ " TEXT,"
			+ DBGroupMemberColumns.CUST_CLASS + " BIGINT" + ")";

	/**
	 * Makes the pair (group_id, cust_id) unique: inserting a member who is already in that group
	 * fails with a constraint error, while the same cust_id can still appear in many groups.
	 */
	public final static String CREATE_GROUP_TALK_CUST_UNIQUE_INDEX = "CREATE UNIQUE INDEX \"group_talk_cust_group_cust_id_unique\" ON \"GROUP_TALK_CUST\" (\""
			+ DBGroupMemberColumns.GROUP_ID
			+ "\",\""
			+ DBGroupMemberColumns.CUST_ID + "\")";

	// --------消息表--------------------
	public final static String CREATE_TBL_MSG = "Create TABLE MSG("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DBTalkMsgColumns.MSG_NO + " TEXT,"
			+ DBTalkMsgColumns.MSG_TYPE + " TEXT,"
			+ DBTalkMsgColumns.MSG_ID + " TEXT,"
			+ "chat_type INTEGER,"
			+ "operation_type INTEGER,"
			+ DBTalkMsgColumns.MSG_TIME + " BIGINT,"
			+ "msg_expire_time TEXT," 
			+ "chat_id BIGINT," //聊天id
			+ DBTalkMsgColumns.FROM_CUST_ID + " BIGINT, "
			+ "from_cust_name TEXT," 
			+ DBTalkMsgColumns.TO_CUST_ID + " BIGINT,"
			+ "to_cust_name TEXT,"
			+ "content TEXT," 
			+ "content_json TEXT," 
			+ "category BIGINT," // 消息类别
			+ "file_path TEXT," //文件路径
			+ "send_status TEXT," //发送状态
			+ "have_read INTEGER," //消息状态
			+ "insert_time TEXT," //插入时间(数据库)
			+ "status_code TEXT"  //状态码
			+ ")";
	
	/**
	 * Composite index led by from_cust_id, serving filters on from_cust_id alone or on both ids
	 * together.
	 */
	public final static String CREATE_TBL_MSG_INDEX = "CREATE INDEX \"msg_from_to_cust_id\" ON \"MSG\" (\""
			+ DBTalkMsgColumns.FROM_CUST_ID + "\",\"" + DBTalkMsgColumns.TO_CUST_ID + "\")";
	
	/**
	 * The same two columns in reverse order, so a filter led by to_cust_id can also use an index.
	 */
	public final static String CREATE_TBL_MSG_INDEX1 = "CREATE INDEX \"msg_to_from_cust_id\" ON \"MSG\" (\""
			+ DBTalkMsgColumns.TO_CUST_ID + "\",\"" + DBTalkMsgColumns.FROM_CUST_ID + "\")";

    /**
     * Supports loading one conversation's messages by chat_id.
     */
    public final static String CREATE_TBL_MSG_INDEX2 = "CREATE INDEX \"msg_chat_id\" ON \"MSG\" (\"chat_id\")";

	/**
	 * In MSG, msg_time is BIGINT, so this index sorts timestamps by number.
	 */
	public final static String CREATE_TBL_MSG_INDEX3 = "CREATE INDEX \"msg_msg_time\" ON \"MSG\" (\"msg_time\")";

	/**
	 * Supports lookups of a single message by msg_id, a TEXT column.
	 */
	public final static String CREATE_TBL_MSG_INDEX4 = "CREATE INDEX \"msg_msg_id\" ON \"MSG\" (\""
			+ DBTalkMsgColumns.MSG_ID + "\")";

	// --------最新消息表--------------------
	public final static String CREATE_TBL_TOP_MSG = "Create TABLE TOP_MSG("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DBTopMsgColumns.MSG_NO + " TEXT,"
			+ DBTopMsgColumns.MSG_ID + " TEXT,"
			+ DBTopMsgColumns.MSG_TYPE + " TEXT,"
			+ "chat_type INTEGER,"
			+ "operation_type INTEGER,"
			+ "is_editor INTEGER,"
			+ "is_at INTEGER,"
			+ DBTopMsgColumns.MSG_TIME + " BIGINT,"
			+ "from_cust_id BIGINT,"

			+ "chat_id BIGINT," + "from_cust_name TEXT," + "chat_name TEXT,"
			+ "content TEXT," + "content_json TEXT," + "category BIGINT,"
			+ "msg_count INTEGER,"
			+ "is_top INTEGER" + ")";

	/**
	 * Supports ordering the latest-message list by msg_time.
	 */
	public final static String CREATE_TBL_TOP_MSG_INDEX = "CREATE INDEX \"top_msg_msg_time\" ON \"TOP_MSG\" (\""
			+ DBTopMsgColumns.MSG_TIME + "\")";

    /**
     * Supports queries that filter or sort by unread count.
     */
    public final static String CREATE_TAL_TOP_MSG_INDEX1 = "CREATE INDEX \"top_msg_msg_count\" ON \"TOP_MSG\"(\""
            + DBTopMsgColumns.MSG_COUNT + "\")";

	/**
	 * Supports finding a conversation's row by chat_id alone.
	 */
	public final static String CREATE_TAL_TOP_MSG_INDEX2 = "CREATE INDEX \"top_msg_chat_id\" ON \"TOP_MSG\"(\""
			+ DBTopMsgColumns.CHAT_ID + "\")";

    /**
     * Supports filtering rows by chat type.
     */
    public final static String CREATE_TAL_TOP_MSG_INDEX3 = "CREATE INDEX \"top_msg_chat_type\" ON \"TOP_MSG\"(\""
            + DBTopMsgColumns.CHAT_TYPE + "\")";

	/**
	 * Composite (chat_id, chat_type) index for lookups that match both, for example one
	 * conversation of a given type.
	 */
	public final static String CREATE_TAL_TOP_MSG_INDEX4 = "CREATE INDEX \"top_msg_chat_id_type\" ON \"TOP_MSG\"(\""
			+ DBTopMsgColumns.CHAT_ID + "\",\""+DBTopMsgColumns.CHAT_TYPE+"\")";




}
