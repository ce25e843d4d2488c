/*
 * Stores friend requests in the FRIENDS_REQUEST table through the application-wide database
 * helper, turning rows into UserRequestEntity objects and back. A row can be found by the database
 * _id, which getMsgId looks up from sender id plus request type, or by notice_id, which the
 * notice-based update, delete and query methods match on. saveOrUpdate is the main write path: it
 * looks for a row with the same sender and type, then updates that row or inserts a new one. When
 * a type 10 request arrives, it first removes that sender's type 8 row. The insert, update and
 * delete methods are synchronized on this instance, but saveOrUpdate and the queries are not.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.UserRequestEntity;

import java.util.ArrayList;

public class FriendsRequestManager {

	// 定义表名称
	private final String tableName = "FRIENDS_REQUEST";

	/**
	 * 查询所有好友请求集合
	 * 
	 * @return
	 */
	public ArrayList<UserRequestEntity> queryAll() {
		ArrayList<UserRequestEntity> mUserRequestEntities = new ArrayList<UserRequestEntity>();
		String sql = "select * from " + tableName + " order by request_time desc";
		Cursor mCursor = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, null);
		if (mCursor != null) {
			// moveToFirst followed by the isAfterLast check visits every row; on an empty result
			// the loop body never runs and an empty list is returned.
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				UserRequestEntity mUserEntity = new UserRequestEntity();
				// Unlike queryOneRequest, this fills _id, so these entities can be passed straight
				// to updateRequestById or deleteRequest(int).
				mUserEntity._id = mCursor.getInt(mCursor.getColumnIndex("_id"));
				mUserEntity.notice_id = mCursor.getLong(mCursor.getColumnIndex("notice_id"));
				mUserEntity.from_cust_id = mCursor.getLong(mCursor.getColumnIndex("from_cust_id"));
				mUserEntity.from_cust_name = mCursor.getString(mCursor.getColumnIndex("from_cust_name"));
				mUserEntity.content = mCursor.getString(mCursor.getColumnIndex("content"));
				mUserEntity.request_type = mCursor.getString(mCursor.getColumnIndex("request_type"));
				mUserEntity.request_time = mCursor.getString(mCursor.getColumnIndex("request_time"));
				mUserEntity.request_status = mCursor.getString(mCursor.getColumnIndex("request_status"));
				mUserRequestEntities.add(mUserEntity);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		return mUserRequestEntities;
	}

	/**
	 * Returns the _id of a row matching both sender and request type, or 0 when nothing matches;
	 * saveOrUpdate takes 0 to mean insert. With several matches the loop keeps overwriting _id, so
	 * the last row the cursor yields wins, and there is no ORDER BY to fix which row that is.
	 */
	public int getMsgId(long from_cust_id, String request_type) {
		String sql = "select _id from " + tableName + " where (from_cust_id=? AND request_type=?)";
		// The argument array is String[], so the id is bound as text, e.g. 1234L becomes "1234".
		String[] selectionArgs = { from_cust_id + "", request_type };
		Cursor mCursor = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, selectionArgs);
		int _id = 0;
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				_id = mCursor.getInt(mCursor.getColumnIndex("_id"));
				mCursor.moveToNext();
			}
			mCursor.close();
			return _id;
		}
		return _id;
	}

	/**
	 * 保存或更新
	 * 
	 * @param mUserRequestEntity
	 * @return
	 */
	public int saveOrUpdate(UserRequestEntity mUserRequestEntity) {
		// This lookup runs before any deletion below; for a type 10 request it finds the sender's
		// existing type 10 row, not the type 8 one.
		int _id = getMsgId(mUserRequestEntity.from_cust_id, mUserRequestEntity.request_type);
		// request_type must hold a decimal integer: Integer.valueOf throws NumberFormatException
		// on null or non-numeric text before anything is written.
		if (Integer.valueOf(mUserRequestEntity.request_type) == 10) {
			int _cusId = getMsgId(mUserRequestEntity.from_cust_id, "8");
			if (_cusId > 0) {
				// _cusId is an int, so Java picks the deleteRequest(int) overload and the row is
				// removed by _id, not by notice_id. Example: sender 55 sends type 10 while row _id
				// 7 holds their type 8 request; row 7 is deleted, then the type 10 row is inserted
				// or updated.
				deleteRequest(_cusId);
			}
		}
		if (_id == 0) {
			long ok = insertRequest(mUserRequestEntity);
			// insertRequest returns the helper's new row id; any value above 0 counts as success
			// and maps to 1.
			if (ok > 0) {
				return 1;
			}
			return 0;
		}
		// Copying the found _id onto the entity makes updateRequestById target the existing row,
		// and it changes the caller's object. The update's boolean result is not checked, so this
		// branch always returns 1.
		mUserRequestEntity._id = _id;
		updateRequestById(mUserRequestEntity);
		return 1;
	}

	/**
	 * 插入好友请求信息
	 * 
	 * @param mUserRequestEntity
	 *            好友请求实体
	 * @return
	 */
	public synchronized long insertRequest(UserRequestEntity mUserRequestEntity) {
		// _id is not put, so the database assigns it; the other seven columns mirror the entity.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("notice_id", mUserRequestEntity.notice_id);
		mContentValues.put("from_cust_id", mUserRequestEntity.from_cust_id);
		mContentValues.put("from_cust_name", mUserRequestEntity.from_cust_name);
		mContentValues.put("content", mUserRequestEntity.content);
		mContentValues.put("request_type", mUserRequestEntity.request_type);
		mContentValues.put("request_time", mUserRequestEntity.request_time);
		mContentValues.put("request_status", mUserRequestEntity.request_status);
		return QuaviViaApplication.getInstance().getDbHelper().insert(tableName, mContentValues);
	}


	/**
	 * 根据id修改好友请求信息
	 * 
	 * @param mUserRequestEntity
	 *            好友请求实体
	 * @return
	 */
	public synchronized boolean updateRequestById(UserRequestEntity mUserRequestEntity) {
		String whereClause = "_id =?";
		// _id must already be set on the entity; left at the default 0, the where clause matches
		// only a row whose _id is 0.
		String[] whereArgs = { mUserRequestEntity._id + "" };

		ContentValues mContentValues = new ContentValues();
		mContentValues.put("notice_id", mUserRequestEntity.notice_id);
		mContentValues.put("from_cust_id", mUserRequestEntity.from_cust_id);
		mContentValues.put("from_cust_name", mUserRequestEntity.from_cust_name);
		mContentValues.put("content", mUserRequestEntity.content);
		mContentValues.put("request_type", mUserRequestEntity.request_type);
		mContentValues.put("request_time", mUserRequestEntity.request_time);
		mContentValues.put("request_status", mUserRequestEntity.request_status);
		return QuaviViaApplication.getInstance().getDbHelper().update(tableName, mContentValues, whereClause, whereArgs);
	}

	/**
	 * 根据notice_id修改好友请求信息
	 * 
	 * @param mUserRequestEntity
	 *            好友请求实体
	 * @return
	 */
	public synchronized boolean updateRequest(UserRequestEntity mUserRequestEntity) {
		// Every row with this notice_id matches, so duplicates are all overwritten with the same
		// values, including from_cust_id and request_type.
		String whereClause = "notice_id =?";
		String[] whereArgs = { mUserRequestEntity.notice_id + "" }; // notice_id

		ContentValues mContentValues = new ContentValues();
		mContentValues.put("notice_id", mUserRequestEntity.notice_id);
		mContentValues.put("from_cust_id", mUserRequestEntity.from_cust_id);
		mContentValues.put("from_cust_name", mUserRequestEntity.from_cust_name);
		mContentValues.put("content", mUserRequestEntity.content);
		mContentValues.put("request_type", mUserRequestEntity.request_type);
		mContentValues.put("request_time", mUserRequestEntity.request_time);
		mContentValues.put("request_status", mUserRequestEntity.request_status);
		return QuaviViaApplication.getInstance().getDbHelper().update(tableName, mContentValues, whereClause, whereArgs);
	}

	/**
	 * 根据notice_id删除好友请求信息
	 * 
	 * @param notice_id
	 * @return
	 */
	public synchronized boolean deleteRequest(long notice_id) {
		// Only a long argument reaches this overload; an int argument selects deleteRequest(int),
		// which matches _id instead.
		String whereClause = "notice_id =?";
		String[] whereArgs = { notice_id + "" };

		boolean mBoolean = QuaviViaApplication.getInstance().getDbHelper().delete(tableName, whereClause, whereArgs);
		return mBoolean;
	}

	/**
	 * 根据id删除好友请求信息
	 * 
	 * @param _id
	 * @return
	 */
	public synchronized boolean deleteRequest(int _id) {
		String whereClause = "_id =?";
		String[] whereArgs = { _id + "" };

		boolean mBoolean = QuaviViaApplication.getInstance().getDbHelper().delete(tableName, whereClause, whereArgs);
		return mBoolean;
	}

	/**
	 * 删除整个好友请求表
	 * 
	 * @return
	 */
	public synchronized boolean deleteAll() {
		// With a null where clause and null arguments the delete has no row filter, so it targets
		// every friend request.
		String whereClause = null;
		boolean mBoolean = QuaviViaApplication.getInstance().getDbHelper().delete(tableName, whereClause, null);
		return mBoolean;
	}

	/**
	 * 查询一条请求
	 * 
	 * @param notice_id
	 *            查询的实体id
	 * @return
	 */
	public UserRequestEntity queryOneRequest(long notice_id) {
		String selection = "notice_id =?"; // notice_id
		String[] selectionArgs = { notice_id + "" };

		Cursor mCursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, null);

		// There are three outcomes: an entity filled from the first matching row, null when no row
		// matches, and a blank entity if the helper returns no cursor.
		UserRequestEntity mUserEntity = new UserRequestEntity();
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				// _id is not read here, so the result keeps its default _id and should not go to
				// updateRequestById; updateRequest, which keys on notice_id, fits it.
				mUserEntity.notice_id = mCursor.getLong(mCursor.getColumnIndex("notice_id"));
				mUserEntity.from_cust_id = mCursor.getLong(mCursor.getColumnIndex("from_cust_id"));
				mUserEntity.from_cust_name = mCursor.getString(mCursor.getColumnIndex("from_cust_name"));
				mUserEntity.content = mCursor.getString(mCursor.getColumnIndex("content"));
				mUserEntity.request_type = mCursor.getString(mCursor.getColumnIndex("request_type"));
				mUserEntity.request_time = mCursor.getString(mCursor.getColumnIndex("request_time"));
				mUserEntity.request_status = mCursor.getString(mCursor.getColumnIndex("request_status"));
			} else {
				mUserEntity = null;
			}
			mCursor.close();
		}
		return mUserEntity;
	}

}
