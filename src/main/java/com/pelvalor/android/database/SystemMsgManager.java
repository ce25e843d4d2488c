/*
 * Stores, lists and removes system messages in the SYSTEM_INFO table of the logged-in customer's
 * database. Each call fetches that database afresh through QuaviViaApplication, so rows go to
 * whichever customer is current when the call runs. Insert and delete are synchronized on the
 * manager instance.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.SystemMsgEntity;

import java.util.ArrayList;

/**
 * Data access for SYSTEM_INFO, the system messages (e.g. type 25, a request to join a group).
 */
public class SystemMsgManager {

	private final String tableName = "SYSTEM_INFO";

	/**
	 * Returns the new row id, 0 or less when the insert failed.
	 */
	public synchronized long insertSystemMsg(SystemMsgEntity entity) {
		ContentValues cv = new ContentValues();
		cv.put(DBSystemInfoColumns.MSG_TYPE, entity.msg_type);
		cv.put(DBSystemInfoColumns.MSG_NO, entity.msg_no);
		cv.put(DBSystemInfoColumns.MSG_TIME, entity.msg_time);
		cv.put(DBSystemInfoColumns.CONTENT_JSON, entity.content_json);
		// msg_time goes in as the entity's text of seconds, which defaults to the time the entity
		// was created.
		return QuaviViaApplication.getInstance().getDbHelper().insert(tableName, cv);
	}

	/**
	 * The messages of one type, newest first.
	 */
	public ArrayList<SystemMsgEntity> querySystemMsgByMsgType(int msg_type) {
		ArrayList<SystemMsgEntity> list = new ArrayList<SystemMsgEntity>();
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null,
				DBSystemInfoColumns.MSG_TYPE + "=?", new String[] { msg_type + "" }, null, null, "_id desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SystemMsgEntity entity = new SystemMsgEntity();
				entity.id = cursor.getLong(cursor.getColumnIndex("_id"));
				entity.msg_type = cursor.getInt(cursor.getColumnIndex(DBSystemInfoColumns.MSG_TYPE));
				entity.msg_no = cursor.getString(cursor.getColumnIndex(DBSystemInfoColumns.MSG_NO));
				entity.msg_time = cursor.getString(cursor.getColumnIndex(DBSystemInfoColumns.MSG_TIME));
				entity.content_json = cursor.getString(cursor.getColumnIndex(DBSystemInfoColumns.CONTENT_JSON));
				list.add(entity);
			}
			// A null cursor skips the loop and the close, giving an empty list.
			cursor.close();
		}
		return list;
	}

	/**
	 * True when a row was deleted.
	 */
	public synchronized boolean deleteSystemMsgByMsg(String msg_no, int msg_type) {
		// Both msg_no and msg_type must match, so equal msg_no values under different types are
		// kept apart.
		return QuaviViaApplication.getInstance().getDbHelper().delete(tableName,
				DBSystemInfoColumns.MSG_NO + "=? AND " + DBSystemInfoColumns.MSG_TYPE + "=?",
				new String[] { msg_no, msg_type + "" });
	}
}
