/*
 * Reads and writes rows of the per-user GROUP_TALK table through the MyDbHelper returned by
 * QuaviViaApplication, and turns each row into a GroupTalkEntity with serializableGroupTalk.
 * Lookups filter on group_id, which is bound as a text argument. insertOrUpdateGroup first calls
 * queryExists. It then either updates only the fields that hold a set value or inserts a full row
 * that also carries the local setting flags. The single-field updaters all go through
 * updateGroupInfoByField, and the writing methods are synchronized on the manager instance, so
 * calls on one manager run one at a time.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.file.Logger;

import java.sql.SQLException;
import java.util.ArrayList;

public class GroupTalkDbManager {
	/**
	 * Must match the GROUP_TALK table created in MyDbHelper.DatabaseHelper.onCreate, because every
	 * query here uses it.
	 */
	private final String tableName = "GROUP_TALK";

	/**
	 * 获取本地群列表信息
	 * 
	 * @return GroupTalkEntity 列表
	 */
	public ArrayList<GroupTalkEntity> queryAll() {
		ArrayList<GroupTalkEntity> circles = new ArrayList<GroupTalkEntity>();
		Cursor cursor = null;
		String selection = "join_status = ?";
		// Only rows whose join_status is 2 are listed. Because _id is autoincrement, ordering by
		// _id desc puts the most recently inserted group first.
		String[] selectionArgs = { "2" };
		cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null, "_id desc");
		// select returns null when the query throws; in that case an empty list is returned
		// instead of failing.
		if (cursor != null) {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs and the list stays empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				circles.add(serializableGroupTalk(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return circles;
	}

	/**
	 * 查询本地群组数量
	 * 
	 * @return 如果存在 返回条数 否则0
	 */
	public int queryCount() {
		int count = 0;
		Cursor cursor = null;
		// Counts every row in the table whatever its join_status, so the count can differ from the
		// size of queryAll's list. This select overload does not catch query errors, so they reach
		// the caller.
		cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * 查询本地群组是否已经存在
	 * 
	 * @param gCode
	 *            群号
	 * @return 如果存在返回true 否则返回false
	 */
	public boolean queryExists(long gCode) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			String selection = "group_id = ?";
			// The id is bound as text, so 1001 becomes "1001".
			String[] selectionArgs = { gCode + "" };
			cursor = QuaviViaApplication
					.getInstance()
					.getDbHelper()
					.select(tableName, null, selection, selectionArgs, null,
							null, null);
			if (cursor != null && cursor.getCount() > 0) {
				flag = true;
			}
		} catch (Exception e) {
			Logger.e("group queryExists " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * 插入或修改群组 插入或者修改群组信息
	 * 
	 * @param mGroupTalk
	 *            　群实例
	 */
	public synchronized void insertOrUpdateGroup(GroupTalkEntity mGroupTalk) {
		// The existence check decides between update and insert. synchronized keeps this check and
		// the later write together for calls made on this manager.
		boolean flag = queryExists(mGroupTalk.group_id);
		ContentValues cv = new ContentValues();
		cv.put("group_id", mGroupTalk.group_id);
		// Each optional column is written only when the entity holds a set value: non-empty text,
		// ints other than -1 for group_type, is_admin and join_status, nonzero counts, and
		// positive org ids. On update, an unset field leaves the stored column unchanged. For
		// example, an entity with group_type -1 and max_count 0 changes neither column of an
		// existing row.
		if (!TextUtils.isEmpty(mGroupTalk.group_name)) {
			cv.put("group_name", mGroupTalk.group_name);
		}
		if (mGroupTalk.group_type != -1){
			cv.put("group_type", mGroupTalk.group_type);
		}
		if (!TextUtils.isEmpty(mGroupTalk.created_date)) {
			cv.put("created_date", mGroupTalk.created_date);
		}
		if (mGroupTalk.is_admin != -1) {
			cv.put("is_admin", mGroupTalk.is_admin);
		}
		if (mGroupTalk.max_count != 0) {
			cv.put("max_count", mGroupTalk.max_count);
		}
		if (mGroupTalk.has_count != 0) {
			cv.put("has_count", mGroupTalk.has_count);
		}
		if (mGroupTalk.org_type_id > 0) {
			cv.put("org_type_id", mGroupTalk.org_type_id);
		}
		if (mGroupTalk.org_id > 0) {
			cv.put("org_id", mGroupTalk.org_id);
		}
		if (!TextUtils.isEmpty(mGroupTalk.group_info_json)) {
			cv.put("group_info_json",
					mGroupTalk.group_info_json);
		}
		if (!TextUtils.isEmpty(mGroupTalk.introduce)) {
			cv.put("introduce", mGroupTalk.introduce);
		}
		if (!TextUtils.isEmpty(mGroupTalk.my_name_in_group)) {
			cv.put("my_name_in_group",
					mGroupTalk.my_name_in_group);
		}
		if (!TextUtils.isEmpty(mGroupTalk.creator_cust_name)) {
			cv.put("creator_cust_name",
					mGroupTalk.creator_cust_name);
		}
		if (!TextUtils.isEmpty(mGroupTalk.creator_cust_id)) {
			cv.put("creator_cust_id", mGroupTalk.creator_cust_id);
		}
		if (mGroupTalk.join_status != -1) {
			cv.put("join_status", mGroupTalk.join_status);
		}
		// On the update path the local flags and request_count are not in cv, so values set
		// through the single-field updaters survive a later call with a fresh entity.
		if (flag) {
			String selection = "group_id = ?";
			String[] selectionArgs = { mGroupTalk.group_id + "" };
			QuaviViaApplication.getInstance().getDbHelper()
					.update(tableName, cv, selection, selectionArgs);
		} else {
			// Only a new row gets these flags and request_count, written exactly as the entity
			// holds them, zero included.
			cv.put("is_top", mGroupTalk.is_top);
			cv.put("is_shock", mGroupTalk.is_shock);
			cv.put("is_sound", mGroupTalk.is_sound);
			cv.put("is_remind", mGroupTalk.is_remind);
			cv.put("is_show_member_name",
					mGroupTalk.is_show_member_name);
			cv.put("request_count", mGroupTalk.request_count);
			QuaviViaApplication.getInstance().getDbHelper()
					.insert(tableName, cv);
		}
	}

	/**
	 * 根据群号查询群信息
	 * 
	 * @param group_id
	 *            　群号
	 * @return GroupTalkEntity 群实例
	 */
	public GroupTalkEntity queryGroupByGroupId(long group_id) {
		Cursor cursor = null;
		String selection = "group_id =?";
		String[] selectionArgs = { group_id + "" };
		cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null, null);
		// Starts as an empty entity, so a group_id with no row yields an object with default
		// fields. null is returned only when select itself failed.
		GroupTalkEntity circle = new GroupTalkEntity();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// From the initial position before the first row, moveToNext lands on the first
				// row. If several rows share the group_id, only that first one is read.
				cursor.moveToNext();
				circle = serializableGroupTalk(cursor);
			}
			cursor.close();
		} else {
			circle = null;
		}
		return circle;
	}

	/**
	 * 获取群名 查不到则返回空字符串
	 * 
	 * @param group_id
	 *            群号
	 * @return 群名
	 */
	public String getGroupName(long group_id) {
		// Stays "" when no row matches or the query fails; otherwise it takes the stored
		// group_name.
		String group_name = "";
		Cursor cursor = null;
		String selection = "group_id =?";
		String[] selectionArgs = { group_id + "" };
		cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				int name = cursor.getColumnIndex("group_name");
				group_name = cursor.getString(name);
			}
			cursor.close();
		} else {
			group_name = "";
		}
		return group_name;
	}

	/**
	 * 通用方法更新某个群信息
	 * 
	 * @param group_id
	 *            群号
	 * @param updateKey
	 *            修改字段的key
	 * @param updateValue
	 *            修改字段的新值
	 * @return 修改的行数
	 */
	public synchronized int updateGroupInfoByField(long group_id,
			String updateKey, String updateValue) {
		// updateKey is used as the column name and updateValue is written as text by
		// MyDbHelper.update. For example, request_count 5 is passed as "5". The return is the
		// number of rows changed, which is 0 when no row has this group_id.
		String selection = "group_id =?";
		String[] selectionArgs = { group_id + "" };
		String[] updateFields = { updateKey };
		String[] updateValues = { updateValue };
		return QuaviViaApplication
				.getInstance()
				.getDbHelper()
				.update(tableName, updateFields, updateValues, selection,
						selectionArgs);
	}

	/**
	 * 更新新群名
	 * 
	 * @param group_id
	 *            群号
	 * @param name
	 *            新群名
	 */
	public synchronized void updateGroupName(long group_id, String name) {
		// Skips group id 0 and empty names, so an unset id or a blank name never reaches the
		// table.
		if (group_id != 0 && !TextUtils.isEmpty(name)) {
			updateGroupInfoByField(group_id, "group_name", name);
		}
	}

	/**
	 * 更新新成员数量
	 * 
	 * @param group_id
	 *            群号
	 * @param count
	 *            新成员数量
	 */
	public synchronized void updateGroupNewMemberCount(long group_id, int count) {
		// Group id 0 is ignored, and the count is passed on as a string, such as 3 becoming "3".
		if (group_id != 0) {
			updateGroupInfoByField(group_id, "request_count",
					count + "");
		}
	}

	/**
	 * 更新新消息是否提醒
	 * 
	 * @param group_id
	 *            群号
	 * @param push
	 *            是否提醒
	 */
	public synchronized void updateGroupNewMsgPush(long group_id, int push) {
		// Same guard as the other updaters: id 0 is skipped and the flag is stored through its
		// string form.
		if (group_id != 0) {
			updateGroupInfoByField(group_id, "is_remind", push
					+ "");
		}
	}

	/**
	 * 更新群组是否显示群成员名称
	 * 
	 * @param group_id
	 *            群号
	 * @param is_show_member_name
	 *            是否显示群成员名称
	 */
	public synchronized void updateIsShowGroupMemenberName(long group_id,
			int is_show_member_name) {
		// Group id 0 is skipped; otherwise the flag is written as text into is_show_member_name.
		if (group_id != 0) {
			updateGroupInfoByField(group_id,
					"is_show_member_name", is_show_member_name
							+ "");
		}
	}

	/**
	 * 删除组
	 * 
	 * @param group_id
	 *            群号
	 */
	public synchronized void deleteGroup(long group_id) {
		// Removes every row with this group_id. The boolean that MyDbHelper.delete returns is not
		// used here.
		String selection = "group_id =?";
		String[] selectionArgs = { group_id + "" };
		QuaviViaApplication.getInstance().getDbHelper()
				.delete(tableName, selection, selectionArgs);
	}

	/**
	 * 清空群表
	 */
	public synchronized void clear() {
		// SQLite 不支持 TRUNCATE，用 DELETE 清空表
		String sql = "DELETE FROM '" + tableName + "'";
		// MyDbHelper.execSQL rethrows failures as java.sql.SQLException, and this catch only
		// prints it, so clear does not throw when the delete fails.
		try {
			QuaviViaApplication.getInstance().getDbHelper().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 游标转换
	private GroupTalkEntity serializableGroupTalk(Cursor cursor) {
		// Every column index is looked up by name, so the mapping does not depend on column order.
		// The cursor must already be positioned on a row. is_save_to_book is read here although
		// insertOrUpdateGroup never writes it.
		GroupTalkEntity mGroupTalk = new GroupTalkEntity();
		int group_id = cursor.getColumnIndex("group_id");
		int group_name = cursor.getColumnIndex("group_name");
		int group_type = cursor.getColumnIndex("group_type");
		int created_date = cursor.getColumnIndex("created_date");
		int is_top = cursor.getColumnIndex("is_top");
		int is_admin = cursor.getColumnIndex("is_admin");
		int max_count = cursor.getColumnIndex("max_count");
		int has_count = cursor.getColumnIndex("has_count");
		int org_type_id = cursor.getColumnIndex("org_type_id");
		int org_id = cursor.getColumnIndex("org_id");
		int is_sound = cursor.getColumnIndex("is_sound");
		int is_shock = cursor.getColumnIndex("is_shock");
		int is_remind = cursor.getColumnIndex("is_remind");
		int is_save_to_book = cursor
				.getColumnIndex("is_save_to_book");
		int is_show_member_name = cursor
				.getColumnIndex("is_show_member_name");
		int json = cursor.getColumnIndex("group_info_json");
		int join_status = cursor.getColumnIndex("join_status");
		int request_count = cursor
				.getColumnIndex("request_count");
		int introduce = cursor.getColumnIndex("introduce");
		int my_name_in_group = cursor
				.getColumnIndex("my_name_in_group");

		int creator_cust_id = cursor
				.getColumnIndex("creator_cust_id");
		int creator_cust_name = cursor
				.getColumnIndex("creator_cust_name");

		mGroupTalk.group_id = cursor.getLong(group_id);
		mGroupTalk.group_name = cursor.getString(group_name);
		mGroupTalk.group_type = cursor.getInt(group_type);
		mGroupTalk.created_date = cursor.getString(created_date);
		mGroupTalk.is_top = cursor.getInt(is_top);
		mGroupTalk.is_admin = cursor.getInt(is_admin);
		mGroupTalk.max_count = cursor.getInt(max_count);
		mGroupTalk.has_count = cursor.getInt(has_count);
		mGroupTalk.org_type_id = cursor.getInt(org_type_id);
		mGroupTalk.org_id = cursor.getInt(org_id);
		mGroupTalk.is_shock = cursor.getInt(is_shock);
		mGroupTalk.is_sound = cursor.getInt(is_sound);
		mGroupTalk.is_remind = cursor.getInt(is_remind);
		mGroupTalk.is_save_to_book = cursor.getInt(is_save_to_book);
		mGroupTalk.is_show_member_name = cursor.getInt(is_show_member_name);
		mGroupTalk.group_info_json = cursor.getString(json);
		mGroupTalk.introduce = cursor.getString(introduce);
		mGroupTalk.my_name_in_group = cursor.getString(my_name_in_group);
		mGroupTalk.join_status = cursor.getInt(join_status);
		mGroupTalk.request_count = cursor.getInt(request_count);
		mGroupTalk.creator_cust_id = cursor.getString(creator_cust_id);
		mGroupTalk.creator_cust_name = cursor.getString(creator_cust_name);
		return mGroupTalk;
	}
}
