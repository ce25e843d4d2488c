/*
 * Static helpers that adjust a received QyxMsg to the logged-in user and turn it into a
 * recent-contact entry, reading names and unread counts from the database. converMsg decides the
 * read state and the recipient. qyxMsg2QyxTopMsg keys the entry on the other party or the group,
 * and advances its unread count.
 */
package com.pelvalor.android.message;

import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgConver {
	/**
	 * Shared static database helpers, created once when the class loads.
	 */
	private static TopListMsgManager topListMsgManager = new TopListMsgManager();
	private static GroupTalkDbManager mGroupTalkDbManager = new GroupTalkDbManager();
	
	/**
	 * A message whose sender equals the current cust id is your own: it is marked sent, and for a
	 * private chat with no recipient, to_cust_id is taken from content_json's session_id, or from
	 * the session id when content_json is empty. For other messages, content types 4 and 34 are
	 * unread (0), other non-zero types are read (1), and type 0 keeps its flag.
	 */
	public static QyxMsg converMsg(QyxMsg message)
	{
		boolean is_read = false;
		if((message.from_cust_id+"").equals(QuaviViaApplication.getCustId()))
		{
			is_read = true;
			message.send_status = "y";
			if(message.to_cust_id == 0 && message.sessionModel.getSessionType() == 1)
			{
				if(!TextUtils.isEmpty(message.content_json))
				{
					try {
						JSONObject jsonObject = new JSONObject(message.content_json);
						if(jsonObject != null && jsonObject.has("session_id"))
						{
							message.to_cust_id = jsonObject.optLong("session_id");
						}
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}else
				{
					message.to_cust_id = message.sessionModel.getSessionId();
				}
			}
		}
		if(!is_read)
		{
			if(message.msg_content_type != 0)
			{
				if(message.msg_content_type == 4 || 
						message.msg_content_type == 34)
				{
					message.have_read = 0;
				}else
				{
					message.have_read = 1;
				}
			}
		}
		
		if(message.sessionModel.getSessionType() == 1)
		{
			if(!(message.from_cust_id+"").equals(QuaviViaApplication.getCustId()))
			{
				// Every private message from someone else is addressed to the current user.
				// Long.valueOf throws if the stored cust id is not numeric.
				message.to_cust_id = Long.valueOf(QuaviViaApplication.getCustId());
			}
		}
		
		return message;
	}
	
	/**
	 * The entry's session id is the peer: to_cust_id for your own private message, from_cust_id
	 * for a received one, and the group id for a group.
	 */
	public static QyxTopMsg qyxMsg2QyxTopMsg(QyxMsg msg)
	{
		String num = null;
		boolean is_read = false;
		QyxTopMsg mQyxTopMsg = new QyxTopMsg();
		mQyxTopMsg.content = msg.content;
		mQyxTopMsg.content_json = msg.content_json;
		mQyxTopMsg.msg_content_type = msg.msg_content_type;
		mQyxTopMsg.msg_time = msg.msg_time;
		mQyxTopMsg.msg_type = msg.msg_type;
		mQyxTopMsg.from_cust_id = msg.from_cust_id;
		mQyxTopMsg.from_cust_name = msg.from_cust_name;
		mQyxTopMsg.chat_name = msg.from_cust_name;
		// The sessionModel is shared with msg, so the setSessionId calls below also change msg's
		// session.
		mQyxTopMsg.sessionModel = msg.sessionModel;
		
		if(msg.sessionModel.getSessionType() == 1)
		{
			if((msg.from_cust_id+"").equals(QuaviViaApplication.getCustId()))
			{
				mQyxTopMsg.chat_name = topListMsgManager.queryMsgName(msg.to_cust_id, 1);
				mQyxTopMsg.sessionModel.setSessionId(msg.to_cust_id);
				mQyxTopMsg.from_cust_id = msg.from_cust_id;
				is_read = true;
			}else
			{
				mQyxTopMsg.from_cust_id = msg.from_cust_id;
				mQyxTopMsg.sessionModel.setSessionId(msg.from_cust_id);
			}
		}else if(msg.sessionModel.getSessionType() == 2)
		{
			String gorupName = mGroupTalkDbManager.getGroupName(msg.sessionModel.getSessionId());
			if(!TextUtils.isEmpty(gorupName))
			{
				mQyxTopMsg.chat_name = gorupName;
			}else
			{
				Logger.e("group name is null:");
			}
			mQyxTopMsg.sessionModel.setSessionId(msg.sessionModel.getSessionId());
		}
		
			int count = 0;
			// The stored unread count goes up by one unless the message is your own. For example,
			// a stored "3" becomes 4 for a received message and stays 3 for your own. An empty
			// count starts from 0.
			num = topListMsgManager.queryMsgById(mQyxTopMsg.sessionModel.getSessionId(), msg.sessionModel.getSessionType());
			if(!TextUtils.isEmpty(num))
			{
				count = Integer.valueOf(num);
			}
			if(!is_read)
			{
				count++;
			}
			mQyxTopMsg.msg_count = count;
			mQyxTopMsg.content = msg.content;
		
		return mQyxTopMsg;
	}
}
