/*
 * Keeps group member records in the GROUP_TALK_CUST table, where the pair group_id and cust_id
 * identifies a member. Full-row writes turn an entity into ContentValues with ObjSqlReserver, and
 * rows read back become entities through serGroupMemberEntity. queryExists decides whether
 * insertOrUpdateGroupMember updates or inserts, and whether deleteGroupMember deletes at all. Some
 * methods take ids as long and others as String. The methods that write or check existence are
 * synchronized on this instance; the list, count and single-member reads are not.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

public class GroupMemberManager {

	// 定义表名称
	private final String tableName = "GROUP_TALK_CUST";

	/**
	 * 查询所有群成员
	 * 
	 * @param groupId
	 *            此群成员所属的群id
	 * @return
	 */
	public ArrayList<GroupMemberEntity> queryAll(long groupId) {
		String selection = "group_id = ?";
		String[] selectionArgs = { groupId + "" };

		ArrayList<GroupMemberEntity> circles = new ArrayList<GroupMemberEntity>();

		// Rows come back ordered by _id descending; the null column list returns every column, and
		// serGroupMemberEntity reads seven of them by name.
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, "_id desc");

		GroupMemberEntity participant;
		if (cursor != null) {

			// A fresh cursor sits before the first row, so the first moveToNext reaches row one
			// and the loop ends after the last; an empty group yields an empty list.
			while (cursor.moveToNext()) {
				participant = serGroupMemberEntity(cursor);

				circles.add(participant);
			}

			cursor.close();
		}

		return circles;

	}
	
	/**
	 * 查询表中所有群成员的总数
	 * 
	 * @return
	 */
	public int queryCount() {

		// Counts rows across all groups; a null cursor yields 0.
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName);
		int sum = 0;
		if (cursor != null) {

			sum = cursor.getCount();
			cursor.close();
		}
		return sum;
	}
	

	/**
	 * 根据群id查询群成员总数
	 * 
	 * @param group_id
	 *            此群成员所属的群id
	 * @return
	 */
	public int queryCountByGroupId(String group_id) {

		String selection = "group_id = ?";
		// group_id is taken as text here, unlike queryAll's long, and is bound exactly as given.
		String[] selectionArgs = { group_id };

		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, null);
		int sum = 0;
		if (cursor != null) {

			sum = cursor.getCount();
			cursor.close();
		}
		return sum;
	}

	/**
	 * 判断某个用户是否已经插入到数据库中
	 * 
	 * @param groupId
	 * @param userid
	 * @return
	 */
	public synchronized boolean queryExists(long groupId, long userid) {

		boolean flag = false;

		String selection = " group_id=? AND cust_id=?";
		String[] selectionArgs = { groupId + "", userid + "" };
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, null);
		if (cursor != null) {

			if (cursor.getCount() > 0) {
				flag = true;
			} else {
				flag = false;
			}

			cursor.close();
		}
		return flag;
	}

	/**
	 * 插入或更新群成员到表格中
	 * 
	 * @param mGroupMemberEntity
	 *            群成员实体
	 * @return
	 */
	public synchronized long insertOrUpdateGroupMember(GroupMemberEntity mGroupMemberEntity) {
		long row = 0;
		// The existence check and the write run inside this one synchronized method, so other
		// synchronized calls on this instance cannot run between them.
		boolean falg = queryExists(mGroupMemberEntity.group_id, mGroupMemberEntity.cust_id);
		ContentValues mContentValues = new ContentValues();
		try {
			mContentValues = ObjSqlReserver.getContentValuesByObj(mGroupMemberEntity);
			if (falg) {
				String whereClause = "group_id=? AND cust_id=?";
				String[] whereArgs = { mGroupMemberEntity.group_id + "", mGroupMemberEntity.cust_id + "" };
				// The update's result is not kept, so row stays 0 on this branch; callers get 0
				// both after an update and after a conversion failure caught below, and only a
				// fresh insert returns the helper's row id.
				QuaviViaApplication.getInstance().getDbHelper().update(tableName, mContentValues, whereClause, whereArgs);
			} else {
				row = QuaviViaApplication.getInstance().getDbHelper().insert(tableName, mContentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * 插入群成员到了表格中
	 * 
	 * @param circle
	 *            群成员实体
	 * @return
	 */
	public synchronized long insert(GroupMemberEntity circle) {
		ContentValues mContentValues = new ContentValues();
		try {
			mContentValues = ObjSqlReserver.getContentValuesByObj(circle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Inserts without calling queryExists; insertOrUpdateGroupMember covers the case where the
		// group_id and cust_id pair may already be stored.
		long row = QuaviViaApplication.getInstance().getDbHelper().insert(tableName, mContentValues);

		return row;
	}

	/**
	 * 按照groupId和userId从表中取出群成员实体
	 * 
	 * @param groupId
	 * @param userId
	 * @return
	 */
	public GroupMemberEntity getSingleParticipant(String groupId, String userId) {
		String selection = "group_id=? AND cust_id=?";
		String[] selectionArgs = { groupId, userId };
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, null);
		// Null when no row matches, a blank entity if the helper returns no cursor, otherwise the
		// first matching row.
		GroupMemberEntity participant = new GroupMemberEntity();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// From the cursor's starting position before the first row, moveToNext lands on
				// the first row.
				cursor.moveToNext();
				participant = serGroupMemberEntity(cursor);
			} else {
				participant = null;
			}
			cursor.close();
		}

		return participant;
	}

	/**
	 * 根据某个群 删除群成员
	 * 
	 * @param group_id
	 *            要删除的用户是属于哪个群的
	 * @param cust_id
	 *            要删除哪一个群用户
	 */
	public synchronized void deleteGroupMember(String group_id, String cust_id) {
		// Both ids must be decimal text, since Long.valueOf throws NumberFormatException
		// otherwise; the delete runs only if a matching member exists.
		boolean mboolean = queryExists(Long.valueOf(group_id), Long.valueOf(cust_id));
		if (mboolean) {
			String whereClause = "group_id=? AND cust_id=?";
			String[] whereArgs = { group_id, cust_id };
			QuaviViaApplication.getInstance().getDbHelper().delete(tableName, whereClause, whereArgs);
		}
	}

	/**
	 * 按组删除所有群成员
	 * 
	 * @param groupId
	 *            输入的组ID
	 */
	public synchronized void deleteGroupAllMembers(long groupId) {

		String whereClause = "group_id=? ";
		String[] whereArgs = { groupId + "" };
		QuaviViaApplication.getInstance().getDbHelper().delete(tableName, whereClause, whereArgs);
	}

	/**
	 * 修改群成员的昵称
	 * 
	 * @param group_id
	 * @param cust_id
	 * @param name
	 */
	public synchronized void updateName(String group_id, String cust_id, String name) {
		String whereClause = "group_id=? AND cust_id=?";
		String[] whereArgs = { group_id, cust_id };
		ContentValues mContentValues = new ContentValues();
		// Only nick_name is written, and there is no existence check, so ids that match no row
		// update nothing.
		mContentValues.put("nick_name", name);
		QuaviViaApplication.getInstance().getDbHelper().update(tableName, mContentValues, whereClause, whereArgs);
	}

	/**
	 * 反序列化群成员实例
	 * 
	 * @param cursor
	 * @return
	 */
	private GroupMemberEntity serGroupMemberEntity(Cursor cursor) {
		GroupMemberEntity participant = new GroupMemberEntity();
		// The cursor must already sit on a row; column indices are looked up by name on every
		// call, and cust_class is read as an int.
		int group_id = cursor.getColumnIndex("group_id");
		int nick_name = cursor.getColumnIndex("nick_name");
		int role = cursor.getColumnIndex("role");
		int cust_id = cursor.getColumnIndex("cust_id");
		int rank_name = cursor.getColumnIndex("rank_name");
		int cust_class = cursor.getColumnIndex("cust_class");
		int group_member_json = cursor.getColumnIndex("group_member_json");

		participant.group_id = cursor.getLong(group_id);
		participant.nick_name = cursor.getString(nick_name);
		participant.role = cursor.getString(role);
		participant.cust_id = cursor.getLong(cust_id);
		participant.rank_name = cursor.getString(rank_name);
		participant.cust_class = cursor.getInt(cust_class);
		participant.group_member_json = cursor.getString(group_member_json);

		return participant;
	}

}
