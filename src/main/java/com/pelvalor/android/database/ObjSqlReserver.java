/*
 * Builds Android ContentValues rows for database writes, either generically by reflecting over an
 * object's own declared fields or column by column from a QyxMsg. The reflective path stores each
 * kept field as text, while the message path copies typed values and flattens the session and
 * attachment data into columns of their own.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;

import com.pelvalor.android.protocol.QyxMsg;

import java.lang.reflect.Field;

public class ObjSqlReserver
{
	/**
	 * Only fields declared on the object's own class are read, not inherited ones; names in the
	 * skip list are left out, a null value becomes an SQL NULL and every other value is stored as
	 * its toString text. Reflection failures propagate to the caller.
	 */
	public static ContentValues getContentValuesByObj(Object obj) throws Exception
	{
		// The class is recovered from the object's runtime class name, so an overriding
		// toString does not affect it.
		String fullClassName = obj.getClass().getName();
		Class<?> objCls = Class.forName(fullClassName);
		ContentValues cv = new ContentValues();
		Field[] fields = objCls.getDeclaredFields();
		for (int i = 0; i < fields.length; i++)
		{
			fields[i].setAccessible(true);// 设置些属性是可以访问的
			// 跳过不存入数据库的字段
			if (fields[i].getName().equals("CREATOR") ||
					fields[i].getName().equals("id") ||
					fields[i].getName().equals("aid") ||
					fields[i].getName().equals("serialVersionUID") ||
					fields[i].getName().equals("isChecked") || fields[i].getName().equals("_id") || fields[i].getName().equals("baseContentModel") || fields[i].getName().equals("sessionModel"))
			{
				continue;
			}
			if (fields[i].get(obj) == null)
			{
				cv.putNull(fields[i].getName());
			} else
			{
				cv.put(fields[i].getName(), checkNull(fields[i].get(obj).toString()));
			}
		}
		return cv;
	}

	public static ContentValues getContentValuesByMsg(QyxMsg msg)
	{
		ContentValues cv = new ContentValues();
		// A null message yields an empty ContentValues; a non-null one needs a sessionModel,
		// because chat_type, chat_id and operation_type are read from it without a null check.
		if (msg != null)
		{
			cv.put("msg_no", msg.msg_no);
			cv.put("msg_type", msg.msg_type);
			cv.put("msg_id", msg.msg_id);
			cv.put("chat_type", msg.sessionModel.getSessionType());
			cv.put("chat_id", msg.sessionModel.getSessionId());
			cv.put("operation_type", msg.sessionModel.getOperationType());
			cv.put("msg_time", msg.msg_time);
			cv.put("insert_time", msg.insert_time);
			cv.put("msg_expire_time", msg.msg_expire_time);
			cv.put("from_cust_id", msg.from_cust_id);
			cv.put("from_cust_name", msg.from_cust_name);
			cv.put("to_cust_id", msg.to_cust_id);
			cv.put("to_cust_name", msg.to_cust_name);
			cv.put("content", msg.content);
			cv.put("content_json", msg.content_json);
			cv.put("category", msg.msg_content_type);
			cv.put("send_status", msg.send_status);
			cv.put("have_read", msg.have_read);
			// Without a content model or attachment, file_path is written as an empty string
			// rather than left out.
			if (msg.baseContentModel != null && msg.baseContentModel.getAttachmentModel() != null)
			{
				cv.put("file_path", msg.baseContentModel.getAttachmentModel().getFileLocalPath());
			}
			else
			{
				cv.put("file_path", "");
			}

		}
		return cv;
	}

	private static String checkNull(String str)
	{
		return (str == null) ? "" : str;
	}
}
