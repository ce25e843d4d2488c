/*
 * Keeps one open SQLite database per user cust_id behind a process-wide singleton; getInstance
 * replaces it when a different cust_id is requested. The database file name is built from the
 * cust_id, and the nested DatabaseHelper creates all tables and indexes the first time that file
 * is opened. The instance methods are thin wrappers over SQLiteDatabase query, insert, update and
 * delete. Some catch errors and return null, 0 or false, while delete, rawQuery, select(table) and
 * the limit and order queries let them reach the caller.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvalor.android.file.Logger;

import java.sql.SQLException;

public class MyDbHelper {
	/**
	 * volatile, so the unsynchronized first check in getInstance sees an instance that another
	 * thread has fully built and published.
	 */
	private static volatile MyDbHelper openHelper = null;
	// 数据表信息
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private static int version = 1;// 数据库版本
	/**
	 * Static because DatabaseHelper's constructor reads myDBName and version. The outer
	 * constructor therefore has to set myDBName before it creates DatabaseHelper.
	 */
	private static String myDBName;//数据库名字
	/**
	 * cust_id of the current singleton, which getInstance compares to decide whether to reopen.
	 * close resets it to "".
	 */
	private static String custId;//用户cust_id
	/**
	 * Returns the open database; it is null after close or when opening failed.
	 */
	public SQLiteDatabase getmDb() {
		return mDb;
	}

	private final Context mCtx;

	private MyDbHelper(Context ctx , String cust_id) {
		mCtx = ctx;
		custId = cust_id;
		// The file name is the prefix, the id and ".db", so cust_id "123" gives "qyx_123.db". Each
		// user therefore gets a separate file.
		myDBName = "qyx_" + cust_id + ".db";
		// A failure to open is only printed, which leaves mDb null.
		try {
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static MyDbHelper getInstance(Context context , String cust_id){
		// Double-checked locking: a new instance is built when none exists or the cust_id differs
		// from the stored one. cust_id must not be null, because equals is called on it.
		if(!cust_id.equals(custId) || openHelper == null){
			synchronized (MyDbHelper.class) {
				if(!cust_id.equals(custId) || openHelper == null){
					if(openHelper != null){
						// The previous instance is closed before the new one opens, so getInstance
						// keeps only one user's database open at a time.
						openHelper.close();
						openHelper = null;
					}
					openHelper = new MyDbHelper(context , cust_id);
				}
			}
		}
		return openHelper;
	}

	public void close() {
		try {
			// Clearing custId makes the next getInstance with a non-empty cust_id build a fresh
			// instance, even for the same user.
			custId = "";
			if (mDb != null) {
				mDb.close();
				mDb = null;
			}
			if (mDbHelper != null) {
				mDbHelper.close();
				mDbHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按用户区分的数据库，首次创建时建表和索引
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Reads the static myDBName and version, so it sees whatever name the outer constructor
		 * last set.
		 */
		DatabaseHelper(Context context) {
			super(context, myDBName, null, version);
		}

		/**
		 * Runs only when the database file is first created. Each table is created before the
		 * indexes that refer to it.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("Create TABLE MSG"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_no TEXT,msg_type TEXT,msg_id TEXT,chat_type INTEGER,operation_type INTEGER,msg_time BIGINT,msg_expire_time TEXT,chat_id BIGINT,from_cust_id BIGINT, from_cust_name TEXT,to_cust_id BIGINT,to_cust_name TEXT,content TEXT,content_json TEXT,category BIGINT,file_path TEXT,send_status TEXT,have_read INTEGER,insert_time TEXT,status_code TEXT)");
			db.execSQL("Create TABLE TOP_MSG"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_no TEXT,msg_id TEXT,msg_type TEXT,chat_type INTEGER,operation_type INTEGER,is_editor INTEGER,is_at INTEGER,msg_time BIGINT,from_cust_id BIGINT,chat_id BIGINT,from_cust_name TEXT,chat_name TEXT,content TEXT,content_json TEXT,category BIGINT,msg_count INTEGER,is_top INTEGER)");

			db.execSQL("Create TABLE GROUP_TALK"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id BIGINT, group_name TEXT,group_type INTEGER,created_date TEXT, introduce TEXT, creator_cust_id TEXT,creator_cust_name TEXT,my_name_in_group TEXT,is_top INTEGER,is_show_member_name INTEGER,is_remind INTEGER,is_save_to_book INTEGER,is_admin INTEGER,max_count INTEGER,has_count INTEGER,org_type_id INTEGER,org_id INTEGER,is_sound INTEGER,is_shock INTEGER,group_info_json TEXT,join_status INTEGER,request_count INTEGER)");

			db.execSQL("Create TABLE GROUP_TALK_CUST"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,group_id BIGINT,nick_name TEXT,role TEXT,cust_id BIGINT,rank_name TEXT,group_member_json TEXT,cust_class BIGINT)");

			db.execSQL("CREATE TABLE FRIENDS"
					+ "(cust_id TEXT PRIMARY KEY,nick_name TEXT,remarks_name TEXT,real_name TEXT,pinyin_name TEXT,label TEXT,mobile TEXT,birthday TEXT,email TEXT,idenum TEXT,age BIGINT,is_remind BIGINT,is_top BIGINT,sex BIGINT,friend_json TEXT);");

			db.execSQL("Create TABLE FRIENDS_REQUEST"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,notice_id BIGINT,from_cust_name TEXT,from_cust_id BIGINT,content TEXT,request_type TEXT,request_time TEXT,request_status TEXT)");

			db.execSQL("Create TABLE NEWS"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,from_cust_name TEXT,msg_no TEXT,from_cust_id BIGINT,msg_type BIGINT,time TEXT,news_json TEXT)");

			db.execSQL("Create TABLE SYSTEM_INFO"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_type BIGINT,msg_no TEXT,msg_time TEXT,content_json TEXT)");
			db.execSQL("Create TABLE SYSTEM_COUNT_INFO"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_type BIGINT,msg_no TEXT,msg_time TEXT,msg_count BIGINT)");
			db.execSQL("CREATE INDEX \"news_msg_type\" ON \"NEWS\" (\"msg_type\")");
			db.execSQL("CREATE INDEX \"news_msg_no\" ON \"NEWS\" (\"msg_no\")");
			db.execSQL("CREATE INDEX \"system_info_msg_no\" ON \"SYSTEM_INFO\" (\"msg_no\")");
			db.execSQL("CREATE INDEX \"system_info_msg_type\" ON \"SYSTEM_INFO\" (\"msg_type\")");
			db.execSQL("CREATE INDEX \"system_count_msg_no\" ON \"SYSTEM_COUNT_INFO\" (\"msg_no\")");
			db.execSQL("CREATE INDEX \"system_count_msg_type\" ON \"SYSTEM_COUNT_INFO\" (\"msg_type\")");
			// This unique index makes SQLite reject a second GROUP_TALK_CUST row with the same
			// group_id and cust_id pair.
			db.execSQL("CREATE UNIQUE INDEX \"group_talk_cust_group_cust_id_unique\" ON \"GROUP_TALK_CUST\" (\"group_id\",\"cust_id\")");
			db.execSQL("CREATE INDEX \"msg_from_to_cust_id\" ON \"MSG\" (\"from_cust_id\",\"to_cust_id\")");
			db.execSQL("CREATE INDEX \"msg_to_from_cust_id\" ON \"MSG\" (\"to_cust_id\",\"from_cust_id\")");
			db.execSQL("CREATE INDEX \"msg_chat_id\" ON \"MSG\" (\"chat_id\")");
			db.execSQL("CREATE INDEX \"msg_msg_time\" ON \"MSG\" (\"msg_time\")");
			db.execSQL("CREATE INDEX \"msg_msg_id\" ON \"MSG\" (\"msg_id\")");
			db.execSQL("CREATE INDEX \"friends_request_request_time\" ON \"FRIENDS_REQUEST\" (\"request_time\")");
			db.execSQL("CREATE INDEX \"friends_cust_id\" ON \"FRIENDS\" (\"cust_id\")");
			db.execSQL("CREATE INDEX \"top_msg_msg_time\" ON \"TOP_MSG\" (\"msg_time\")");
			db.execSQL("CREATE INDEX \"top_msg_msg_count\" ON \"TOP_MSG\"(\"msg_count\")");
			db.execSQL("CREATE INDEX \"top_msg_chat_id\" ON \"TOP_MSG\"(\"chat_id\")");
			db.execSQL("CREATE INDEX \"top_msg_chat_type\" ON \"TOP_MSG\"(\"chat_type\")");
			db.execSQL("CREATE INDEX \"top_msg_chat_id_type\" ON \"TOP_MSG\"(\"chat_id\",\"chat_type\")");
			db.execSQL("CREATE INDEX \"group_talk_group_id\" ON \"GROUP_TALK\"(\"group_id\")");
			// Passing 0 as the old version means that any steps placed in onUpgrade also run on a
			// newly created database. onUpgrade is empty.
			onUpgrade(db, 0, version);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Wraps any failure in the checked java.sql.SQLException, which callers such as
	 * GroupTalkDbManager.clear must catch or declare.
	 */
	public void execSQL(String sql) throws SQLException {
		try {
			mDb.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = mDb.rawQuery(sql, selectionArgs);
		return cursor;
	}

	// 查询数据库表
	public Cursor select(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		Cursor cursor = null;
		try {
			// Errors are printed and null is returned, so callers must check for null. The caller
			// owns the cursor and must close it.
			cursor = mDb.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	// 查询数据库表
	public Cursor select(String table_name) {
		// Unlike the seven-argument select, errors here reach the caller.
		Cursor cursor = mDb.query(table_name, null, null, null, null, null, "");
		return cursor;
	}

	// 插入数据库
	public long insert(String table, String[] fields, String[] modelFieldtypes) {
		// fields and modelFieldtypes are paired by index and every value is stored as a string.
		// The second array must be at least as long as the first. The return is the row id from
		// SQLiteDatabase.insert, which the platform sets to -1 on failure, or 0 if an exception
		// escaped.
		synchronized (this) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < fields.length; i++) {
				cv.put(fields[i], modelFieldtypes[i]);
			}
			long count = 0;
			try {
				count = mDb.insert(table, null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}
	}

	public long insert(String table, ContentValues cv) {
		long count = 0;
		try {
			// Returns the new row id, -1 when the platform reports a failed insert, or 0 when an
			// exception was caught and logged.
			count = mDb.insert(table, null, cv);
		} catch (Exception e) {
			Logger.e("MyDbHelper->insert Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return count;
	}

	// 删除数据库
	public boolean delete(String tableName, String where, String[] whereValue) {
		// Returns true only when at least one row was removed. Errors are not caught here.
		int count = mDb.delete(tableName, where, whereValue);
		return count > 0;
	}

	// 更新数据
	public int update(String table, String[] updateFields,
			String[] updateValues, String where, String[] whereValue) {
		ContentValues cv = new ContentValues();
		// Keys and values are paired by index and stored as strings. For example, {"is_remind"}
		// with {"1"} sets is_remind to "1" on matching rows.
		for (int i = 0; i < updateFields.length; i++) {
			cv.put(updateFields[i], updateValues[i]);
		}
		int count = 0;
		try {
			count = mDb.update(table, cv, where, whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public boolean update(String tableName, ContentValues cv, String where,
			String[] whereValue) {
		boolean flag = false;
		try {
			// true when at least one row changed. A caught error leaves it false, the same as when
			// no row matches.
			if (mDb.update(tableName, cv, where, whereValue) > 0) {
				flag = true;
			} else {
				flag = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	// 另一种修改
	public boolean update(String tableName, String whereClause,
			ContentValues args) {
		boolean flag = false;
		try {
			// No arguments are bound, so whereClause must hold literal values and no ?
			// placeholders.
			if (mDb.update(tableName, args, whereClause, null) > 0) {
				flag = true;
			} else {
				flag = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 查詢 limit 分页查询
	 * 
	 * @param pageSize
	 * @param pageNum
	 * @param tableName
	 *            表名
	 * @param orderBy
	 *            订标字段
	 * @param where
	 *            筛选条件
	 */
	public Cursor queryLimit(int pageSize, int pageNum, String tableName,
			String orderBy, String where) {
		// where and orderBy are inserted into the SQL as given, with no bound arguments. pageNum
		// is used directly as the row offset: pageSize 20 with pageNum 40 gives "limit 20 offset
		// 40", which is rows 41 to 60 in descending order.
		Cursor cursor = mDb.rawQuery("select * from " + tableName + "  where "
				+ where + " order by " + orderBy + " desc limit " + pageSize
				+ " offset " + pageNum, null);
		return cursor;
	}

	/**
	 * 查詢 limit 分页查询
	 * 
	 * @param pageSize
	 * @param pageNum
	 * @param tableName
	 * @param orderBy
	 *            订标字段
	 * @param where
	 */
	public Cursor queryLimitAsc(int pageSize, int pageNum, String tableName,
			String orderBy, String where) {
		// Same as queryLimit but in ascending order. pageNum is still a row offset, not a page
		// index.
		Cursor cursor = mDb.rawQuery("select * from " + tableName + "  where "
				+ where + " order by " + orderBy + " asc limit " + pageSize
				+ " offset " + pageNum, null);
		return cursor;
	}

	/**
	 * 查詢 order 排序查詢
	 * 
	 * @param tableName
	 * @param orderBy
	 * @param where
	 * @param whereValues
	 */
	public Cursor queryOrder(String tableName, String orderBy, String where,
			String[] whereValues) {
		// Unlike the limit queries, values for ? placeholders in where are bound from whereValues.
		Cursor cursor = mDb.rawQuery("select * from " + tableName + "  where "
				+ where + " order by " + orderBy + " asc", whereValues);
		return cursor;
	}
}
