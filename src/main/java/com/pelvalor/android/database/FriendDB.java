/*
 * Reads and writes the FRIENDS table through the SQLiteDatabase returned by the application's
 * database helper. Writes are upserts: each one tries an UPDATE keyed on cust_id and falls back to
 * an INSERT when no row matched, with getUpdateFriendContentValues building the same column map
 * for both steps. Reads go through serializationsFriendEntity, which maps a full cursor row onto a
 * FriendEntity; the one exception is getFriendNameByCustId, which copies only the name fields. The
 * write methods are static synchronized, so they serialize on the class lock, while the read
 * methods take no lock.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

/**
 * <p>
 * Description:好友表
 * </p>
 */

public class FriendDB {

    /**
     * 批量更新好友，不存在则插入，返回新插入的条数
     */
    public static synchronized int updateFriends(ArrayList<FriendEntity> friendsList) {
        SQLiteDatabase db = QuaviViaApplication.getInstance().getDbHelper()
                .getmDb();
        // Counts only rows that were newly inserted; updated rows add nothing.
        int insert = 0;
        // One transaction wraps the whole batch: either every upsert commits, or, if anything
        // throws, endTransaction rolls them all back.
        db.beginTransaction();
        try {
        for (FriendEntity friendEntity : friendsList) {
            int nCount = 0;
            ContentValues values2 = getUpdateFriendContentValues(friendEntity);
            // Since cust_id is the primary key, the update matches 0 or 1 rows. For example, a
            // list of three friends where two are already stored returns 1. If the list holds the
            // same cust_id twice, the first copy is inserted and the second updates it, so it
            // counts once.
            nCount = db.update(DBFriendColumns.TABLE_FRIEND, values2, "cust_id=?",
                    new String[]{friendEntity.cust_id});
            if (nCount == 0) {
                long rowId = db.insert(DBFriendColumns.TABLE_FRIEND, null,
                        values2);
                // insert returns -1 on failure; that row is skipped without being counted or
                // thrown.
                if (rowId != -1) {
                    insert++;
                }
            }
        }
        // Must come before endTransaction in the finally block; without it every change in the
        // batch is rolled back.
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }
        return insert;
    }

    /**
     * 更新好友，不存在则插入；仅新插入成功时返回1
     */
    public static synchronized int updateFriend(FriendEntity friendEntity) {
        SQLiteDatabase db = QuaviViaApplication.getInstance().getDbHelper()
                .getmDb();
        // There is no transaction here, so the update and the insert run as separate statements.
        int nCount = 0;
        long rowId = 0;
        ContentValues values2 = getUpdateFriendContentValues(friendEntity);
        nCount = db.update(DBFriendColumns.TABLE_FRIEND, values2, "cust_id=?",
                new String[]{friendEntity.cust_id});
        if (nCount == 0) {
            rowId = db.insert(DBFriendColumns.TABLE_FRIEND, null, values2);
            if (rowId != -1) {
                return 1;
            }
        }
        // 0 covers both an update and a failed insert, and the return value does not tell them
        // apart.
        return 0;
    }

    /**
     * 根据本地联系人id更新联系人表
     */
    public static synchronized boolean updateFriend(String cust_id, String key,
                                                    String val) {
        SQLiteDatabase db = QuaviViaApplication.getInstance().getDbHelper()
                .getmDb();
        ContentValues values = new ContentValues();
        // key is used as the column name as given, so it must be one of the DBFriendColumns
        // values. val is bound as a string, even for BIGINT columns such as is_top.
        values.put(key, val);
        db.update(DBFriendColumns.TABLE_FRIEND, values, "cust_id=?",
                new String[]{cust_id});

        // Returns true whether or not a row with this cust_id existed.
        return true;
    }

    /**
     * 删除联系人
     */
    public static synchronized void deleteFriend(String cust_id) {
        SQLiteDatabase db = QuaviViaApplication.getInstance().getDbHelper()
                .getmDb();
        // Deleting an id that is not stored affects no rows, and nothing is reported.
        db.delete(DBFriendColumns.TABLE_FRIEND, "cust_id=?",
                new String[]{cust_id});
    }

    /**
     * 获取所有联系人
     */
    public static ArrayList<FriendEntity> getFriends() {
        ArrayList<FriendEntity> friendsList = new ArrayList<FriendEntity>();
        SQLiteDatabase db = QuaviViaApplication.getInstance().getDbHelper()
                .getmDb();
        // A null projection selects every column, which serializationsFriendEntity needs. There is
        // no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cursor = db.query(DBFriendColumns.TABLE_FRIEND, null, null, null,
                null, null, null);
        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        FriendEntity friendEntity = serializationsFriendEntity(cursor);
                        friendsList.add(friendEntity);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        finally {
            // Closes the cursor even when mapping a row throws.
            if (!cursor.isClosed())
                cursor.close();
        }
        return friendsList;
    }

    /**
     * Returns a new, empty FriendEntity rather than null when cust_id is null or no row matches,
     * so a miss must be detected from the entity's fields.
     */
    public static FriendEntity getFriend(String cust_id) {
        MyDbHelper dbHelper = QuaviViaApplication.getInstance().getDbHelper();
        FriendEntity friendEntity = new FriendEntity();
        // Only null is rejected here; a zero-length id still runs the query.
        if (cust_id == null)
            return friendEntity;
        SQLiteDatabase db = dbHelper.getmDb();
        Cursor cursor = db.query(DBFriendColumns.TABLE_FRIEND, null,
                "cust_id=?", new String[]{cust_id}, null, null, null);
        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    friendEntity = serializationsFriendEntity(cursor);

                }
            }
        } finally {
            if (!cursor.isClosed())
                cursor.close();
        }
        return friendEntity;
    }

    /**
     * Fills only cust_id and the four name fields; every other field keeps the value a new
     * FriendEntity starts with.
     */
    public static FriendEntity getFriendNameByCustId(String cust_id) {

        MyDbHelper dbHelper = QuaviViaApplication.getInstance().getDbHelper();
        FriendEntity friendEntity = new FriendEntity();
        // isEmpty rejects both null and zero-length ids and returns the empty entity without
        // querying.
        if (TextUtils.isEmpty(cust_id))
            return friendEntity;
        SQLiteDatabase db = dbHelper.getmDb();
        Cursor cursor = db.query(DBFriendColumns.TABLE_FRIEND, null,
                "cust_id=?", new String[]{cust_id}, null, null, null);
        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    friendEntity.cust_id = cursor.getString(cursor
                            .getColumnIndex(DBFriendColumns.CUST_ID));
                    friendEntity.nick_name = cursor.getString(cursor
                            .getColumnIndex(DBFriendColumns.NICK_NAME));
                    friendEntity.remarks_name = cursor.getString(cursor
                            .getColumnIndex(DBFriendColumns.REMARKS_NAME));
                    friendEntity.real_name = cursor.getString(cursor
                            .getColumnIndex(DBFriendColumns.REAL_NAME));
                    friendEntity.pinyin_name = cursor.getString(cursor
                            .getColumnIndex(DBFriendColumns.PINGYING_NAME));
                }
            }
        } finally {
            if (!cursor.isClosed())
                cursor.close();
        }
        return friendEntity;
    }

    /**
     * Maps the current cursor row to a new FriendEntity by column name, so the cursor must be on a
     * row that includes every FRIENDS column.
     */
    private static FriendEntity serializationsFriendEntity(Cursor cursor) {
        FriendEntity friendEntity = new FriendEntity();
        friendEntity.cust_id = cursor.getString(cursor
                .getColumnIndex(DBFriendColumns.CUST_ID));
        friendEntity.nick_name = cursor.getString(cursor
                .getColumnIndex(DBFriendColumns.NICK_NAME));
        friendEntity.remarks_name = cursor.getString(cursor
                .getColumnIndex(DBFriendColumns.REMARKS_NAME));
        friendEntity.real_name = cursor.getString(cursor
                .getColumnIndex(DBFriendColumns.REAL_NAME));
        friendEntity.pinyin_name = cursor.getString(cursor
                .getColumnIndex(DBFriendColumns.PINGYING_NAME));
        friendEntity.birthday = cursor.getString(cursor
                .getColumnIndex(DBFriendColumns.BIRTHDAY));
        friendEntity.mobile = cursor.getString(cursor
                .getColumnIndex(DBFriendColumns.MOBILE));
        friendEntity.email = cursor.getString(cursor
                .getColumnIndex(DBFriendColumns.EMAIL));
        friendEntity.idenum = cursor.getString(cursor
                .getColumnIndex(DBFriendColumns.IDENUM));
        friendEntity.label = cursor.getString(cursor
                .getColumnIndex(DBFriendColumns.LABEL));
        // sex, age, is_remind and is_top are stored as BIGINT and read back as int.
        friendEntity.sex = cursor.getInt(cursor
                .getColumnIndex(DBFriendColumns.SEX));
        friendEntity.age = cursor.getInt(cursor
                .getColumnIndex(DBFriendColumns.AGE));
        friendEntity.is_remind = cursor.getInt(cursor
                .getColumnIndex(DBFriendColumns.IS_REMIND));
        friendEntity.is_top = cursor.getInt(cursor
                .getColumnIndex(DBFriendColumns.IS_TOP));
        friendEntity.friend_json = cursor.getString(cursor
                .getColumnIndex(DBFriendColumns.FRIEND_JSON));
        return friendEntity;
    }

    /**
     * Writes cust_id and every profile field, so a null field in friendEntity overwrites the
     * stored value with NULL. is_remind and is_top are left out: an update keeps their stored
     * values, and an insert leaves them NULL.
     */
    private static ContentValues getUpdateFriendContentValues(FriendEntity friendEntity) {
        ContentValues values2 = new ContentValues();
        // Putting cust_id in an update rewrites it with the same value, because the WHERE clause
        // matched on it.
        values2.put(DBFriendColumns.CUST_ID, friendEntity.cust_id);
        values2.put(DBFriendColumns.PINGYING_NAME, friendEntity.pinyin_name);
        values2.put(DBFriendColumns.NICK_NAME, friendEntity.nick_name);
        values2.put(DBFriendColumns.REMARKS_NAME, friendEntity.remarks_name);
        values2.put(DBFriendColumns.REAL_NAME, friendEntity.real_name);
        values2.put(DBFriendColumns.AGE, Integer.valueOf(friendEntity.age));
        values2.put(DBFriendColumns.SEX, Integer.valueOf(friendEntity.sex));
        values2.put(DBFriendColumns.BIRTHDAY, friendEntity.birthday);
        values2.put(DBFriendColumns.EMAIL, friendEntity.email);
        values2.put(DBFriendColumns.MOBILE, friendEntity.mobile);
        values2.put(DBFriendColumns.IDENUM, friendEntity.idenum);
        values2.put(DBFriendColumns.LABEL, friendEntity.label);
        values2.put(DBFriendColumns.FRIEND_JSON, friendEntity.friend_json);
        return values2;
    }
}
