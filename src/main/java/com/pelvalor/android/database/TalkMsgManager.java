/*
 * Reads and writes chat messages in the MSG table through the application's shared database
 * helper. Inserts build their column values with ObjSqlReserver, and every read turns each cursor
 * row back into a QyxMsg through serializeQyxMsg, which also rebuilds the session and content
 * models. A conversation is picked by chat_id or, when chatId is 0, by a condition built from
 * from_cust_id and to_cust_id with the two ids in both orders. Insert, update and delete methods
 * are synchronized on the manager instance; the queries are not.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.PageData;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.SessionModel;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkMsgManager
{
	/**
	 * Helper calls name this table, while the raw SQL in queryChatLastMsgs and the two id-based
	 * deletes spells MSG out itself.
	 */
	private final String tableName = "MSG";

	/**
	 * Builds one page from queryLimit with time markers mixed in: a marker is a QyxMsgView whose
	 * msg has msg_content_type -1 and only msg_time set. Each row is prepended, so the list runs
	 * in reverse cursor order, and time_msg_count counts the markers. A null cursor returns the
	 * PageData with no list set.
	 */
	public PageData queryMsg(int limit, int current, long fromUserId, long toUserId, long chatId)
	{
		String whereStr = " (chat_id=" + chatId + ")";
		if(chatId == 0){
		   whereStr = " (from_cust_id=" + fromUserId + " AND to_cust_id=" + toUserId + ")" + " || (from_cust_id=" + toUserId + " AND to_cust_id=" + fromUserId + ")";
		}
			   Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().queryLimit(limit, current, tableName, "_id", whereStr);
		ArrayList<QyxMsgView> list = new ArrayList<QyxMsgView>();
		PageData pageData =  new PageData();
		if (null != cursor)
		{
			// Holds the time of the row that opened the current group; the first row seeds it, and
			// a row with msg_time 0 leaves it to be seeded again by the next row.
			long pre_msg_time = 0L;
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				QyxMsg _Qyx_msg = serializeQyxMsg(cursor);
				QyxMsgView msg_view = new QyxMsgView();
				msg_view.is_playing = false;
				msg_view.is_loading = false;
				msg_view.msg = _Qyx_msg;

				if(pre_msg_time==0){
					pre_msg_time = _Qyx_msg.msg_time;
				}
				
				//处理每条消息展示，添加对应的时间戳视图5分钟显示一次
				if(pre_msg_time - _Qyx_msg.msg_time >= 300)
				{
					QyxMsgView _time_msg_view = new QyxMsgView();
					QyxMsg _time_msg = new QyxMsg();
					_time_msg.msg_content_type = -1;
					_time_msg.msg_time = pre_msg_time;
					_time_msg_view.is_playing = false;
					_time_msg_view.is_loading = false;
					_time_msg_view.msg = _time_msg;
					list.add(0,_time_msg_view);
					
					pre_msg_time = _Qyx_msg.msg_time;
					pageData.time_msg_count++;
				}
				
				list.add(0,msg_view);
				cursor.moveToNext();
			}
			
			//处理超过5分钟最前面的那条的时间戳视图
			if(!list.isEmpty() && list.get(0).msg.msg_content_type!=-1)
			{
				QyxMsgView _time_msg_view = new QyxMsgView();
				QyxMsg _time_msg = new QyxMsg();
				_time_msg.msg_content_type = -1;
				_time_msg.msg_time = pre_msg_time;
				_time_msg_view.is_playing = false;
				_time_msg_view.is_loading = false;
				_time_msg_view.msg = _time_msg;
				list.add(0,_time_msg_view);
				pageData.time_msg_count++;
			}
		
			pageData.setList(list);
			cursor.close();
		}

		return pageData;
	}

	/**
	 * 查询会话最后n条消息
	 */
	public ArrayList<QyxMsg> queryChatLastMsgs(long fromUserId, long toUserId, long chatId, int msg_count)
	{
		String whereStr = " (chat_id=" + chatId + ")";
		if(chatId == 0){
		   whereStr = " (from_cust_id=" + fromUserId + " AND to_cust_id=" + toUserId + ")" + " || (from_cust_id=" + toUserId + " AND to_cust_id=" + fromUserId + ")";
		}
		// Takes the newest msg_count rows by _id; prepending each one reverses them, so the
		// returned list runs from oldest to newest _id.
		String sql = "select * from MSG where " + whereStr + " order by _id desc limit " + msg_count;
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, null);
		ArrayList<QyxMsg> msg_ary = new ArrayList<QyxMsg>();
		if (null != cursor)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				QyxMsg _Qyx_msg = serializeQyxMsg(cursor);
				msg_ary.add(0, _Qyx_msg);

				cursor.moveToNext();
			}
			cursor.close();
		}

		return msg_ary;
	}

	/**
	 * Asks queryLimit for one row at offset 0 for the conversation and returns null when the
	 * cursor is null or empty.
	 */
	public QyxMsg queryChatLast(long fromUserId, long toUserId, long chatId)
	{
		Cursor cursor = null;
		if(chatId == 0){
		 cursor = QuaviViaApplication.getInstance().getDbHelper().queryLimit(1, 0, tableName, "_id",
				" (from_cust_id=" + fromUserId + " AND to_cust_id=" + toUserId + ")" + " || (from_cust_id=" + toUserId + " AND to_cust_id=" + fromUserId + ")");
		}
		else{
			 cursor = QuaviViaApplication.getInstance().getDbHelper().queryLimit(1, 0, tableName, "_id",
						" (chat_id=" + chatId + ")");
		}
		QyxMsg qyxMsg = null;
		if (null != cursor)
		{
			// moveToLast returns false on an empty cursor, which leaves qyxMsg null.
			if (cursor.moveToLast())
			{
				qyxMsg = serializeQyxMsg(cursor);
			}
			cursor.close();
		}
		return qyxMsg;
	}

	/**
	 * 插入一条新数据
	 */
	public synchronized long insertMsg(QyxMsg qyxMsg)
	{
		ContentValues cv = new ContentValues();
		// If building the values throws, for example for a message without a sessionModel, the
		// trace is printed and the empty ContentValues created above is kept.
		try
		{
			cv = ObjSqlReserver.getContentValuesByMsg(qyxMsg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A message that already carries a row id is not inserted again and the method reports 1;
		// otherwise it returns what the helper's insert returns.
		if (qyxMsg._id != 0L)
		{
			return 1L;
		}
		long result = QuaviViaApplication.getInstance().getDbHelper().insert(tableName, cv);
		return result;
	}
	
	/**
	 * Reports whether any row has this msg_no, which is passed as a bound argument; a null cursor
	 * counts as not found.
	 */
	private boolean queryMsgByMsgNo(String msg_no){
		String selection = "msg_no = ?";
		String[] selectionArgs = new String[] { msg_no };
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, null);
		boolean isHaveFound = false;
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				isHaveFound = true;
			}
			cursor.close();
		}
		return isHaveFound;
	}

	/**
	 * Deletes by qyxMsg._id, so the message must come from a query here or otherwise carry its row
	 * id.
	 */
	public synchronized void deleteMsg(QyxMsg qyxMsg)
	{
		String where = "_id=?";
		String[] whereValue =
		{ qyxMsg._id + "" };
		QuaviViaApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
	}

	
	public synchronized void deleteMsgByMsgNo(String msg_no)
	{
		String where = "msg_no=?";
		String[] whereValue =
		{ msg_no};
		// Every row with this msg_no is removed, and the helper's boolean result is logged.
		boolean result = QuaviViaApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
		com.pelvalor.android.file.Logger.e("删除结果："+result);
	}
	
	/**
	 * Matches on chat_id alone, so every row stored under that id goes, whatever its chat_type.
	 */
	public synchronized void deleteGroupAllMsgByGroupId(long group_id)
	{
		String where = "chat_id=?";
		String[] whereValue =
		{ group_id + "" };
		QuaviViaApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
	}

	public synchronized boolean clearEmpty()
	{
		// No where clause or arguments are passed, so the delete is not limited to any
		// conversation.
		return QuaviViaApplication.getInstance().getDbHelper().delete(tableName, null, null);
	}
	
	/**
	 * 根据fromId和toId删除单聊聊天记录
	 * @param fromId
	 * @param toId
	 */
	public synchronized void deleteSingleChatMsg(long fromId, long toId)
	{
		// Only rows with chat_type 1 between the two ids, in either direction, are removed; an
		// SQLException is printed rather than thrown.
		String whereStr = " (from_cust_id=" + fromId + " AND to_cust_id=" + toId + " AND chat_type=1)" + " or (from_cust_id=" + toId + " AND to_cust_id=" + fromId + " AND chat_type=1)";
		String sql = "delete from MSG where" + whereStr;
		try
		{
			QuaviViaApplication.getInstance().getDbHelper().execSQL(sql);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 根据发送者以及接收者的id删除相应聊天记录
	 * @param fromCustId
	 * @param toCustId
	 */
	public synchronized void deleteMsgByFromCustIdAndToCustId(long fromCustId,long toCustId){
		// Unlike deleteSingleChatMsg there is no chat_type condition, so rows of any chat type
		// between the two ids go.
		String whereStr = " (from_cust_id=" + fromCustId + " AND to_cust_id=" + toCustId + ")" + " or (from_cust_id=" + toCustId + " AND to_cust_id=" + fromCustId + ")";
		String sql = "delete from MSG where" + whereStr;
		try
		{
			QuaviViaApplication.getInstance().getDbHelper().execSQL(sql);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Rewrites content, send_status and content_json of the row with this _id, leaves other
	 * columns as stored and returns the count the helper reports.
	 */
	public synchronized int updateMsg(QyxMsg qyxMsg)
	{
		String[] updateKey = new String[3];
		String[] updateValue = new String[3];
		
		updateKey[0] = "content";
		updateValue[0] = qyxMsg.content;
		
		updateKey[1] = "send_status";
		updateValue[1] = qyxMsg.send_status; 
	
		updateKey[2] = "content_json";
		updateValue[2] = qyxMsg.content_json; 		

		String where = "_id=?";
		String[] whereValue =	{ qyxMsg._id + "" };

		int count = QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
		return count;
	}
	
	/**
	 * Matches msg_no together with the sender id; the new time goes to the helper as a decimal
	 * string.
	 */
	public synchronized int updateMsgSendStatus(String from_cust_id,String msg_no,String status,long new_msg_time)
	{
		String[] updateKey = new String[2];
		String[] updateValue = new String[2];
		
		updateKey[0] = "send_status";
		updateValue[0] = status;
		
		updateKey[1] = "msg_time";
		updateValue[1] = new_msg_time+"";

		String where = "msg_no=? AND from_cust_id=?";
		String[] whereValue =	{ msg_no ,from_cust_id};

		int count = QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
		return count;
	}
	
	public synchronized int updateMsgFilePath(long _id,String new_file_path)
	{
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];
		
		updateKey[0] = "file_path";
		updateValue[0] = new_file_path;

		String where = "_id=?";
		String[] whereValue =	{ _id + "" };

		int count = QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
		return count;
	}
	
	/**
	 * key is used as the column name as given, so it must name an MSG column; value and msg_no are
	 * passed separately.
	 */
	public synchronized int updateFieldMsgByMsgNo(String key,String value,String msg_no)
	{
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];
		
		updateKey[0] = key;
		updateValue[0] = value;

		String where = "msg_no=?";
		String[] whereValue =	{ msg_no };

		int count = QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
		return count;
	}
	
	public synchronized int updateMsgHaveRead(long _id,String have_read)
	{
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];
		
		updateKey[0] = "have_read";
		updateValue[0] = have_read;

		String where = "_id=?";
		String[] whereValue =	{ _id + "" };

		int count = QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
		return count;
	}
	
	/**
	 * Renames the sender only within one chat; the two-argument overload below applies the name in
	 * every chat.
	 */
	public synchronized int updateMsgFromCustNameByCustId(String from_cust_name,String from_cust_id,String chat_id)
	{
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];
		
		updateKey[0] = "from_cust_name";
		updateValue[0] = from_cust_name;

		String where = "from_cust_id=? AND chat_id=?";
		String[] whereValue =	{ from_cust_id, chat_id};

		int count = QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
		return count;
	}
	
	public synchronized int updateMsgFromCustNameByCustId(String from_cust_name,String from_cust_id)
	{
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];
		
		updateKey[0] = "from_cust_name";
		updateValue[0] = from_cust_name;

		String where = "from_cust_id=?";
		String[] whereValue =	{ from_cust_id};

		int count = QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
		return count;
	}
	
	/**
	 * 将发送状态为空的消息置成发送失败
	 */
	public synchronized void updateAllMsgSendFail()
	{
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];
		
		updateKey[0] = "send_status";
		updateValue[0] = "n";

		// Rows whose send_status equals the empty string get "n"; the helper null check and the
		// empty catch make the call do nothing when no helper exists or the update throws.
		String where = "send_status=? ";
		String[] whereValue =	{ ""};
		
		try{
			if(QuaviViaApplication.getInstance().getDbHelper()!=null)
			{
				QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);   
			}
		}catch(Exception e){}
		
	}
	

	/**
	 * The cursor must already sit on a row; column indexes are looked up by name on each call.
	 */
	private QyxMsg serializeQyxMsg(Cursor cursor)
	{
		QyxMsg quoreMsg = new QyxMsg();
		int _id = cursor.getColumnIndex("_id");
		int msg_no = cursor.getColumnIndex("msg_no");
		int msg_type = cursor.getColumnIndex("msg_type");
		int msg_id = cursor.getColumnIndex("msg_id");
		
		int chat_type = cursor.getColumnIndex("chat_type");
		int operation_type = cursor.getColumnIndex("operation_type");
		int msg_time = cursor.getColumnIndex("msg_time");
		int msg_expire_time = cursor.getColumnIndex("msg_expire_time");
		int chat_id = cursor.getColumnIndex("chat_id");
		
		int from_cust_id = cursor.getColumnIndex("from_cust_id");
		int to_cust_id = cursor.getColumnIndex("to_cust_id");
		int to_cust_name = cursor.getColumnIndex("to_cust_name");
		
		int category = cursor.getColumnIndex("category");
		int content = cursor.getColumnIndex("content");
		int content_json = cursor.getColumnIndex("content_json");
		
		int send_status = cursor.getColumnIndex("send_status");
		int file_path = cursor.getColumnIndex("file_path");
		int have_read = cursor.getColumnIndex("have_read");
		int insert_time = cursor.getColumnIndex("insert_time");
		int from_cust_name = cursor.getColumnIndex("from_cust_name");


		quoreMsg._id = cursor.getInt(_id);
		quoreMsg.msg_no = cursor.getString(msg_no);
		quoreMsg.msg_type = cursor.getString(msg_type);
		quoreMsg.msg_id = cursor.getString(msg_id);
		quoreMsg.msg_time = cursor.getLong(msg_time);
		quoreMsg.msg_expire_time = cursor.getString(msg_expire_time);

		quoreMsg.from_cust_id = cursor.getLong(from_cust_id);
		quoreMsg.to_cust_id = cursor.getLong(to_cust_id);

		quoreMsg.msg_content_type = cursor.getInt(category);
		quoreMsg.content = cursor.getString(content);
		quoreMsg.content_json = cursor.getString(content_json);
		quoreMsg.send_status = cursor.getString(send_status);
		quoreMsg.have_read = cursor.getInt(have_read);
		quoreMsg.insert_time = cursor.getString(insert_time);
		quoreMsg.from_cust_name = cursor.getString(from_cust_name);
		quoreMsg.to_cust_name =  cursor.getString(to_cust_name);
		
		SessionModel sessionModel = new SessionModel();
		long long_chat_id = cursor.getLong(chat_id);
		// A chat_id of 0 marks a conversation stored by customer ids, so the session id falls back
		// to from_cust_id.
		if (long_chat_id == 0)
		{
			sessionModel.setSessionId(cursor.getLong(from_cust_id));
		}
		else
		{
			sessionModel.setSessionId(cursor.getLong(chat_id));
		}
		sessionModel.setSessionType(cursor.getInt(chat_type));
		sessionModel.setOperationType(cursor.getInt(operation_type));
		quoreMsg.sessionModel = sessionModel;

		// The content model is rebuilt from category and content_json, and the stored file_path is
		// copied into its attachment, since that path is kept only in its own column.
		BaseContentModel msg_model = getMsgModel(quoreMsg.msg_content_type, quoreMsg.content_json);
		if (msg_model != null && msg_model.getAttachmentModel() != null)
		{
			msg_model.getAttachmentModel().setFileLocalPath(cursor.getString(file_path));
		}
		quoreMsg.baseContentModel = msg_model;

		return quoreMsg;
	}

	/**
	 * Returns null when the application has no MessageUtils; empty content_json, or JSON that
	 * fails to parse, reaches getMsgContentModel as a null JSONObject.
	 */
	private BaseContentModel getMsgModel(int msgContentType, String content_json)
	{
		MessageUtils messageUtils = QuaviViaApplication.getInstance().getMessageUtils();
		BaseContentModel msg_model = null;
		if (messageUtils != null)
		{
			JSONObject content_json_jsonobj = null;
			if (!TextUtils.isEmpty(content_json))
			{
				try
				{
					content_json_jsonobj = new JSONObject(content_json);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			msg_model = messageUtils.getMsgContentModel(msgContentType, content_json_jsonobj);
		}
		return msg_model;
	}
}
