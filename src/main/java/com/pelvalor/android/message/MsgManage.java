/*
 * Handles each received chat message. It applies the same own-message and read-flag rules as the
 * first half of MsgConver.converMsg, then either only broadcasts it or stores it. Content types
 * 35, 36, 37, 40 and 41 are broadcast only. Other types are inserted, added to the recent-contact
 * list, passed to MessageUtils.downloadMsgEnclosure and broadcast. Type 7 is a revoke that deletes
 * the message named in its JSON.
 */
package com.pelvalor.android.message;

import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopMsgDBManagement;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.manage.BroadCastManage;
import com.pelvalor.android.protocol.QyxMsg;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对收集和发送的消息的集中管理，最终的消息的保存和广播接收
 *
 */
public class MsgManage 
{
	//消息保存的对象
	private TalkMsgManager talkMsgManager = null;
	
	//最近联系人消息的操作工具
	private TopMsgDBManagement topMsgDBManagement = null;
	
	/**
	 * May be null; the enclosure download is then skipped.
	 */
	private MessageUtils messageUtils = null;

	public MsgManage(MessageUtils _MessageUtils)
	{
		talkMsgManager = new TalkMsgManager();
		topMsgDBManagement = new TopMsgDBManagement();
		this.messageUtils = _MessageUtils;
	}
	
	public void operChatMsg(QyxMsg  msg , boolean is_online_msg , boolean is_last_msg)
	{
		boolean is_read = false;
		if((msg.from_cust_id+"").equals(QuaviViaApplication.getCustId()))
		{
			is_read = true;
			msg.send_status = "y";
			if(msg.to_cust_id == 0 && msg.sessionModel.getSessionType() == 1)
			{
				if(!TextUtils.isEmpty(msg.content_json))
				{
					try {
						JSONObject jsonObject = new JSONObject(msg.content_json);
						if(jsonObject != null && jsonObject.has("session_id"))
						{
							msg.to_cust_id = jsonObject.optLong("session_id");
						}
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}else
				{
					msg.to_cust_id = msg.sessionModel.getSessionId();
				}
			}
		}
		if(!is_read)
		{
			if(msg.msg_content_type != 0)
			{
				if(msg.msg_content_type == 4 || 
						msg.msg_content_type == 34)
				{
					msg.have_read = 0;
				}else
				{
					msg.have_read = 1;
				}
			}
		}
		
		// 这些类型只发广播，不保存到数据库
		if(msg.msg_content_type == 35 
				||  msg.msg_content_type == 37 
				|| msg.msg_content_type == 36 
				||  msg.msg_content_type == 40 
				|| msg.msg_content_type == 41)
		{
			BroadCastManage.sendRecvMsgBroadcast(msg, is_last_msg);
		}else 
		{
			// Type 34 is forced to unread before saving, even for your own messages, which the
			// rules above would leave untouched.
			if(msg.msg_content_type == 34)
			{
				msg.have_read = 0;
			}
			insertMsgToDB(msg, is_online_msg, is_last_msg);
			// A revoke is stored and broadcast first, and the message it names is deleted
			// afterwards.
			if(msg.msg_content_type == 7 )
			{
				filterRevokeMsg(msg);
			}
		}
	}
	
	/**
	 * 消息保存的数据库
	 * @param msg
	 * @param m_is_on_line_msg 是否是在线的消息
	 * @param m_is_last_msg 是否是服务器推送过来的最后一条消息
	 */
	private void insertMsgToDB(QyxMsg msg , boolean m_is_on_line_msg , boolean m_is_last_msg)
	{
		// The recent-contact update and the _id assignment happen only when the insert returns a
		// positive row id. The broadcast below is sent even if the insert failed.
		long id = talkMsgManager.insertMsg(msg);
		if(id>0)
		{
			msg._id = id;
			topMsgDBManagement.saveOrupdateTopMsg(msg, 1);
		}
		
		if(messageUtils != null && msg != null)
		{
			messageUtils.downloadMsgEnclosure(msg);
		}
		
		// Online messages are always broadcast. Offline ones are broadcast unless their type is
		// 34.
		if(m_is_on_line_msg)
		{
			BroadCastManage.sendRecvMsgBroadcast(msg, m_is_last_msg);
		}else
		{
			if(msg.msg_content_type != 34)
			{
				BroadCastManage.sendRecvMsgBroadcast(msg, m_is_last_msg);
			}
		}
	
	}
	
	/**
	 * Returns the batch in its original order with revokes (type 7) removed. Each revoke's target
	 * is deleted from the database as the list is walked.
	 */
	public ArrayList<QyxMsg> filterOffLineMsg(ArrayList<QyxMsg> arrayList)
	{
		ArrayList<QyxMsg> resultArr = new ArrayList<QyxMsg>();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) 
		{
			if(arrayList.get(i).msg_content_type == 7 )
			{
				filterRevokeMsg(arrayList.get(i));
			}
			else
			{
				resultArr.add(arrayList.get(i));
			}
		}
		return resultArr;
	}
	
	/**
	 * Deletes the stored message whose number is in content_json's "msgno". A missing key, an
	 * empty value or bad JSON deletes nothing.
	 */
	public void filterRevokeMsg(QyxMsg msg)
	{
		String msg_no = "";
		if(!TextUtils.isEmpty(msg.content_json))
		{
			try {
				JSONObject jsonObject = new JSONObject(msg.content_json);
				if(jsonObject != null && jsonObject.has("msgno"))
				{
					msg_no = jsonObject.optString("msgno");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(msg_no))
		{
			Logger.e("带删除的编号："+msg_no);
			talkMsgManager.deleteMsgByMsgNo(msg_no);
		}
	}
}
