package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.SystemCountMsgEntity;

/**
 * Data access for SYSTEM_COUNT_INFO, one row per system message type with how many have come.
 */
public class SystemCountMsgManager {

	private final String tableName = "SYSTEM_COUNT_INFO";

	private final String typeWhere = DBSystemInfoColumns.MSG_TYPE + "=?";

	/**
	 * The stored count for msg_type, 0 when there is none.
	 */
	public int queryMsgCountByMsgType(int msg_type) {
		int count = 0;
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, typeWhere,
				new String[] { msg_type + "" }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("msg_count"));
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Replaces the row of the entity's msg_type, or inserts it.
	 */
	public synchronized void saveOrUpdateSystemCountMsg(SystemCountMsgEntity entity) {
		ContentValues cv = new ContentValues();
		cv.put(DBSystemInfoColumns.MSG_TYPE, entity.msg_type);
		cv.put(DBSystemInfoColumns.MSG_NO, entity.msg_no);
		cv.put("msg_count", entity.msg_count);
		MyDbHelper db = QuaviViaApplication.getInstance().getDbHelper();
		if (!db.update(tableName, cv, typeWhere, new String[] { entity.msg_type + "" })) {
			db.insert(tableName, cv);
		}
	}
}
