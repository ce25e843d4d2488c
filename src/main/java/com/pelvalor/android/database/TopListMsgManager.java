/*
 * Keeps the session list in TOP_MSG. Every read and write names a session by the pair chat_id and
 * chat_type, bound through sessionWhere and sessionArgs, and each call fetches the current
 * customer's database through db(). saveOrUpdate writes a whole session row, trying an update
 * first and inserting only when no row matched. The smaller updates change a few columns of an
 * existing row and add nothing when the session has no row. queryChat reads every row back into
 * QyxTopMsg objects, and queryField returns a single column as text.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.protocol.QyxTopMsg;

import java.util.ArrayList;

/**
 * Data access for TOP_MSG, the session list: one row per session, keyed by chat_id (the other
 * customer, or the group) and chat_type, with its last message and unread count (msg_count).
 */
public class TopListMsgManager {

	private final String tableName = "TOP_MSG";

	/**
	 * Both columns are matched, so rows with the same chat_id but a different chat_type stay
	 * separate sessions.
	 */
	private final String sessionWhere = DBTopMsgColumns.CHAT_ID + "=? AND " + DBTopMsgColumns.CHAT_TYPE + "=?";

	private static String[] sessionArgs(long chat_id, int chat_type) {
		// The ids are bound as text; for example, chat_id 1001 with chat_type 1 gives {"1001",
		// "1"}.
		return new String[] { chat_id + "", chat_type + "" };
	}

	private static MyDbHelper db() {
		// The database is looked up on each call rather than kept, so a change of customer id is
		// followed without rebuilding the manager.
		return QuaviViaApplication.getInstance().getDbHelper();
	}

	/**
	 * Writes the session's row, inserting it when the session has none; is_top and is_at keep
	 * their stored values.
	 */
	public synchronized void saveOrUpdate(QyxTopMsg topMsg) {
		ContentValues cv = new ContentValues();
		cv.put(DBTopMsgColumns.MSG_NO, topMsg.msg_no);
		cv.put(DBTopMsgColumns.MSG_ID, topMsg.msg_id);
		cv.put(DBTopMsgColumns.MSG_TYPE, topMsg.msg_type);
		cv.put(DBTopMsgColumns.CHAT_TYPE, topMsg.sessionModel.getSessionType());
		cv.put(DBTopMsgColumns.CHAT_ID, topMsg.sessionModel.getSessionId());
		cv.put(DBTopMsgColumns.OPERATION_TYPE, topMsg.sessionModel.getOperationType());
		cv.put(DBTopMsgColumns.IS_EDITOR, topMsg.is_editor);
		cv.put(DBTopMsgColumns.MSG_TIME, topMsg.msg_time);
		cv.put(DBTopMsgColumns.FROM_CUST_ID, topMsg.from_cust_id);
		cv.put(DBTopMsgColumns.FROM_CUST_NAME, topMsg.from_cust_name);
		cv.put(DBTopMsgColumns.CHAT_NAME, topMsg.chat_name);
		cv.put(DBTopMsgColumns.CONTENT, topMsg.content);
		cv.put(DBTopMsgColumns.CONTENT_JSON, topMsg.content_json);
		cv.put(DBTopMsgColumns.MSG_CONTENT_TYPE, topMsg.msg_content_type);
		cv.put(DBTopMsgColumns.MSG_COUNT, topMsg.msg_count);
		String[] args = sessionArgs(topMsg.sessionModel.getSessionId(), topMsg.sessionModel.getSessionType());
		// The lock belongs to this instance, so it orders the update and the insert only against
		// other calls on the same TopListMsgManager.
		if (!db().update(tableName, cv, sessionWhere, args)) {
			// The insert is reached only when the update reported no matching row, so each session
			// key gets at most one row from this path.
			db().insert(tableName, cv);
		}
	}

	/**
	 * Sets one column of the session's row; returns how many rows changed.
	 */
	public synchronized int updateTopMsgByField(long chat_id, int chat_type, String field, String value) {
		// field names the column to set and must be one of TOP_MSG's, as updateName and
		// clearMsgUnreadCount pass. value is bound as text.
		return db().update(tableName, new String[] { field }, new String[] { value }, sessionWhere,
				sessionArgs(chat_id, chat_type));
	}

	/**
	 * Replaces the session's last message: its text, content type and time.
	 */
	public synchronized void updateLast(long chat_id, int chat_type, QyxTopMsg topMsg) {
		ContentValues cv = new ContentValues();
		cv.put(DBTopMsgColumns.CONTENT, topMsg.content);
		cv.put(DBTopMsgColumns.MSG_CONTENT_TYPE, topMsg.msg_content_type);
		cv.put(DBTopMsgColumns.MSG_TIME, topMsg.msg_time);
		// No insert follows, so a session with no row stays absent.
		db().update(tableName, cv, sessionWhere, sessionArgs(chat_id, chat_type));
	}

	public void updateName(long chat_id, String name, int chat_type) {
		updateTopMsgByField(chat_id, chat_type, DBTopMsgColumns.CHAT_NAME, name);
	}

	public void clearMsgUnreadCount(long chat_id, int chat_type) {
		// Zeroes the unread count through the single-column update; a session with no row is left
		// without one.
		updateTopMsgByField(chat_id, chat_type, DBTopMsgColumns.MSG_COUNT, "0");
	}

	public synchronized void deleteByMsg(long chat_id, int chat_type) {
		db().delete(tableName, sessionWhere, sessionArgs(chat_id, chat_type));
	}

	public synchronized void clearEmpty() {
		// With no where clause, every row of TOP_MSG is deleted, which is the current customer's
		// whole session list.
		db().delete(tableName, null, null);
	}

	/**
	 * The session's unread count as text, "" when the session has no row.
	 */
	public String queryMsgById(long chat_id, int chat_type) {
		return queryField(chat_id, chat_type, DBTopMsgColumns.MSG_COUNT);
	}

	/**
	 * The session's name, "" when the session has no row.
	 */
	public String queryMsgName(long chat_id, int chat_type) {
		return queryField(chat_id, chat_type, DBTopMsgColumns.CHAT_NAME);
	}

	private String queryField(long chat_id, int chat_type, String field) {
		String value = "";
		Cursor cursor = db().select(tableName, new String[] { field }, sessionWhere, sessionArgs(chat_id, chat_type), null,
				null, null);
		if (cursor != null) {
			// A row whose column is NULL keeps the "" default, just as a missing row does; only
			// the first matching row is read.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				value = cursor.getString(0);
			}
			cursor.close();
		}
		return value;
	}

	/**
	 * Every session, pinned ones first, then the newest.
	 */
	public ArrayList<QyxTopMsg> queryChat() {
		ArrayList<QyxTopMsg> list = new ArrayList<QyxTopMsg>();
		// Pinned rows come first whatever their time: a row with is_top 1 and msg_time 100 comes
		// before one with is_top 0 and msg_time 200. Within each group, the newest comes first.
		Cursor cursor = db().select(tableName, null, null, null, null, null,
				DBTopMsgColumns.IS_TOP + " desc, " + DBTopMsgColumns.MSG_TIME + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				QyxTopMsg topMsg = new QyxTopMsg();
				topMsg._id = cursor.getInt(cursor.getColumnIndex("_id"));
				topMsg.msg_no = cursor.getString(cursor.getColumnIndex(DBTopMsgColumns.MSG_NO));
				topMsg.msg_id = cursor.getString(cursor.getColumnIndex(DBTopMsgColumns.MSG_ID));
				topMsg.msg_type = cursor.getString(cursor.getColumnIndex(DBTopMsgColumns.MSG_TYPE));
				topMsg.msg_time = cursor.getLong(cursor.getColumnIndex(DBTopMsgColumns.MSG_TIME));
				topMsg.from_cust_id = cursor.getLong(cursor.getColumnIndex(DBTopMsgColumns.FROM_CUST_ID));
				topMsg.from_cust_name = cursor.getString(cursor.getColumnIndex(DBTopMsgColumns.FROM_CUST_NAME));
				topMsg.chat_name = cursor.getString(cursor.getColumnIndex(DBTopMsgColumns.CHAT_NAME));
				topMsg.content = cursor.getString(cursor.getColumnIndex(DBTopMsgColumns.CONTENT));
				topMsg.content_json = cursor.getString(cursor.getColumnIndex(DBTopMsgColumns.CONTENT_JSON));
				topMsg.msg_content_type = cursor.getInt(cursor.getColumnIndex(DBTopMsgColumns.MSG_CONTENT_TYPE));
				topMsg.msg_count = cursor.getInt(cursor.getColumnIndex(DBTopMsgColumns.MSG_COUNT));
				topMsg.is_editor = cursor.getInt(cursor.getColumnIndex(DBTopMsgColumns.IS_EDITOR));
				topMsg.is_at = cursor.getInt(cursor.getColumnIndex(DBTopMsgColumns.IS_AT));
				topMsg.is_top = cursor.getInt(cursor.getColumnIndex(DBTopMsgColumns.IS_TOP));
				// The session key goes back into sessionModel, the same place from which
				// saveOrUpdate takes chat_id, chat_type and operation_type when writing.
				topMsg.sessionModel.setSessionId(cursor.getLong(cursor.getColumnIndex(DBTopMsgColumns.CHAT_ID)));
				topMsg.sessionModel.setSessionType(cursor.getInt(cursor.getColumnIndex(DBTopMsgColumns.CHAT_TYPE)));
				topMsg.sessionModel.setOperationType(cursor.getInt(cursor.getColumnIndex(DBTopMsgColumns.OPERATION_TYPE)));
				list.add(topMsg);
			}
			cursor.close();
		}
		return list;
	}
}
