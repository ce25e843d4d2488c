/*
 * Converts between the wire packets (MsgBase subclasses, chosen by numeric msg_type) and the app's
 * QyxMsg model, and stores outgoing chat messages. For incoming packets, MsgBaseToQyxMsg copies
 * header fields, and for chat receipts receiveTalkMsg also parses the JSON content. For outgoing
 * messages, QyxMsgToMsgBase builds login, heartbeat, receive-status or chat-send packets. It takes
 * the sender id and auth from the PushServiceShareData singleton, whose cust id must already be a
 * numeric string or Long.parseLong throws. Subclasses supply the content-type specific JSON
 * building and parsing through the abstract hooks. A sent chat message is saved on a background
 * thread, and the recent-contact list is then updated.
 */
package com.pelvalor.android.message;

import android.content.Intent;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgKicked;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgRecvStatus;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.serializations.FriendSerializer;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.utilities.QyxSocketUtils;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageUtils 
{
	/**
	 * Each instance owns its own database helpers, which insertMsgThread and saveOrUpdateTopMsg
	 * use.
	 */
	private TalkMsgManager takeMsgManager = new TalkMsgManager();
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
	
    /**
     * Picks the conversion by msg_type: 5 is a chat receipt, 4 is a send status, 2 is a login
     * status and 7 is a kick. Each cast assumes the packet subclass matches its type code, or a
     * ClassCastException is thrown. Numeric fields become strings by concatenation, so a msg_no of
     * 42 becomes "42".
     */
    public QyxMsg MsgBaseToQyxMsg(MsgBase msgBase)
    {
    	QyxMsg mQyxMsg =  new QyxMsg();
		
		if(msgBase.msg_type == 5)
		{
			mQyxMsg = receiveTalkMsg(msgBase);
		}else if(msgBase.msg_type == 4)
		{
			MsgTalkSendStatus msgTalkSendStatus = (MsgTalkSendStatus)msgBase;
			mQyxMsg.msg_no = msgTalkSendStatus.msg_no+"";
			mQyxMsg.msg_type = msgTalkSendStatus.msg_type+"";
			mQyxMsg.msg_id = msgTalkSendStatus.msg_id+"";
			// The packet's chat_type and chat_id become the session type and id, so group and
			// private chats share one session model.
			mQyxMsg.sessionModel.setSessionType(msgTalkSendStatus.chat_type);
			mQyxMsg.sessionModel.setSessionId(msgTalkSendStatus.chat_id);
			mQyxMsg.from_cust_id = msgTalkSendStatus.from_cust_id;
			mQyxMsg.to_cust_id = msgTalkSendStatus.to_cust_id;
			mQyxMsg.status_code = msgTalkSendStatus.status_code+"";
			mQyxMsg.msg_time = msgTalkSendStatus.msg_time;
		}else if(msgBase.msg_type == 2)
		{
			MsgLoginStatus msgLoginStatus = (MsgLoginStatus)msgBase;
			mQyxMsg.msg_type = msgLoginStatus.msg_type+"";
			mQyxMsg.from_cust_id = msgLoginStatus.from_cust_id;
			mQyxMsg.status_code = msgLoginStatus.status_code+"";
		}else if(msgBase.msg_type == 7){
			MsgKicked msgKick = (MsgKicked)msgBase;
			mQyxMsg.msg_type = msgKick.msg_type+"";
			mQyxMsg.from_cust_id = msgKick.from_cust_id;
			mQyxMsg.status_code = msgKick.status_code+"";
		}else{
			// Any other msg_type yields null, so callers must check the result before using it.
			return null;
		}
		return mQyxMsg;
    }
    
	/**
	 * Builds an outgoing packet from the QyxMsg's msg_type string. A non-numeric type throws
	 * NumberFormatException, and a type not handled here (not 3, 1, 6 or 8) returns null.
	 */
	public MsgBase QyxMsgToMsgBase(QyxMsg mQyxMsg)
	{
		MsgBase msgBase = null;
		Short msg_type = Short.parseShort(mQyxMsg.msg_type);
		if(msg_type == 3)
		{
			msgBase = sendQyxMsgToBaseMsg(mQyxMsg);
		}else if(msg_type == 1)
		{
			MsgLoginSend msgLoginSend = new MsgLoginSend();
			// The login sequence number comes from the current time, not from the passed message.
			msgLoginSend.msg_no = DateUtils.getCurrentMills();
			msgLoginSend.from_cust_id = Long.parseLong(PushServiceShareData.getInstance().getCustId());
			msgLoginSend.login_auth = PushServiceShareData.getInstance().getAuth();
			
			msgBase = msgLoginSend;
		}else if(msg_type == 6)
		{
			MsgHeartBeat msgHeartBeat = new MsgHeartBeat();
			// A heartbeat reuses the caller's msg_no, which must parse as a long.
			msgHeartBeat.msg_no = Long.valueOf(mQyxMsg.msg_no);
			msgHeartBeat.from_cust_id = Long.parseLong(PushServiceShareData.getInstance().getCustId());
			msgHeartBeat.login_auth = PushServiceShareData.getInstance().getAuth();
			msgBase = msgHeartBeat;
		}else if(msg_type == 8)
		{
			MsgRecvStatus msgRecvStatus = new MsgRecvStatus();
			msgRecvStatus.msg_id = Long.parseLong(mQyxMsg.msg_id);
			// Parsing through BigInteger accepts digit strings past the long range, but longValue
			// keeps only the low 64 bits.
			BigInteger big = new BigInteger(mQyxMsg.msg_no);
			msgRecvStatus.msg_no = big.longValue();  
			msgRecvStatus.from_cust_id = Long.parseLong(PushServiceShareData.getInstance().getCustId());
			msgBase = msgRecvStatus;
		}
		return msgBase;
	}
    
    
    /**
     * Subclasses map a content type and its JSON to a content model. The two hooks below choose
     * which content types are kept as chat or system records.
     */
    protected abstract BaseContentModel getContentModel(int msg_content_type,JSONObject jsonObject);

    //发送消息的时候  josn封装
    protected abstract JSONObject sendMsgContentJson(QyxMsg mQyxMsg);
    //根据类型判断是否保存正常展示消息未saveOntalkMsg_
    protected abstract boolean isSaveToTalkMsgInfo(int msg_content_type);
    //根据类型判断是否保存系统消息
    protected abstract boolean isSaveToSystemInfo(int msg_content_type);
    
    /**
     * Builds a chat-send packet and saves the message locally as a side effect. Session type 2 is
     * addressed by chat_id with to_cust_id 0. Any other type is addressed by to_cust_id with
     * chat_id 0.
     */
    private MsgBase sendQyxMsgToBaseMsg(QyxMsg mQyxMsg)
	{
		MsgTalkSend msgTalkSend = new MsgTalkSend();									
		BigInteger big = new BigInteger(mQyxMsg.msg_no);
		msgTalkSend.msg_no  = big.longValue();
		// The session type is passed through a string into a byte, so values outside -128..127
		// throw.
		msgTalkSend.chat_type = Byte.parseByte(mQyxMsg.sessionModel.getSessionType()+"");
		msgTalkSend.from_cust_id = Long.parseLong(PushServiceShareData.getInstance().getCustId());
		msgTalkSend.login_auth = PushServiceShareData.getInstance().getAuth();
		if(mQyxMsg.sessionModel.getSessionType() == 2)
		{
			msgTalkSend.chat_id = mQyxMsg.sessionModel.getSessionId();
			msgTalkSend.to_cust_id = 0;
		}else
		{
			msgTalkSend.chat_id = 0;
			msgTalkSend.to_cust_id = mQyxMsg.sessionModel.getSessionId();
		}
		
		try {
			// The subclass JSON comes first, and qyxMsg2Json then adds the common message fields
			// to it. A null from the hook is replaced with an empty object so the common fields
			// are still written.
			JSONObject msgJson = sendMsgContentJson(mQyxMsg);
			if(msgJson == null)
			{
				msgJson = new JSONObject();
			}
			msgJson = JsonToQyxMsg.qyxMsg2Json(mQyxMsg, msgJson);
			msgTalkSend.content = msgJson.toString();
			
			// content_json is set before saveSendMsg so that the stored row carries the same
			// payload as the packet.
			mQyxMsg.content_json = msgJson.toString();
			
			saveSendMsg(mQyxMsg);
			// saveSendMsg sets "n" when there is no network. The message is stored anyway, but
			// null is returned so nothing is sent.
			if(mQyxMsg.send_status.equals("n"))
			{
				return null;
			}
		} catch (JSONException e) {
			// If building the JSON fails, the packet is still returned without content, and the
			// message is not saved.
			e.printStackTrace();
		}
		return msgTalkSend;
	}
    
    
    /**
     * Fills content_json the same way as sending does, but builds no packet and saves nothing. A
     * null message is returned unchanged.
     */
    public QyxMsg getModelQyxMsg(QyxMsg qyxMsg)
	{
		if(qyxMsg != null)
		{
			try {
				JSONObject msgJson = sendMsgContentJson(qyxMsg);
				if(msgJson == null)
				{
					msgJson = new JSONObject();
				}
				msgJson = JsonToQyxMsg.qyxMsg2Json(qyxMsg, msgJson);
				qyxMsg.content_json = msgJson.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return qyxMsg;
	}
    
    
    /**
     * Public entry to the private recent-contact update.
     */
    public void saveTopMsgByQyxMsg(QyxMsg qyxMsg)
    {
    	saveOrUpdateTopMsg(qyxMsg);
    }
    /**
     * Two parse paths: getContentModel is also used for received packets, while the local variant
     * goes through the separate gsonToContentModel hook.
     */
    public BaseContentModel getMsgContentModel(int msg_content_type,JSONObject jsonObject)
    {
    	return getContentModel(msg_content_type, jsonObject);
    }
    protected abstract BaseContentModel gsonToContentModel(int msg_content_type,JSONObject jsonObject); 
    public BaseContentModel getLocalMsgContentModel(int msg_content_type,JSONObject jsonObject)
    {
    	return gsonToContentModel(msg_content_type, jsonObject); 
    }
    //序列化消息中的好友
    protected FriendEntity serializerFriendInfo(JSONObject  msgJson)
	{
		// Reads a friend record out of message JSON through FriendSerializer. Subclasses can
		// override it, and the public wrapper below calls it.
		return FriendSerializer.DeserializeFriend(msgJson);
	}
    public FriendEntity getSerialFriendInfo(JSONObject msgJson)
    {
    	return serializerFriendInfo(msgJson);
    }
    /**
     * Copies the header fields first, then lets the JSON content override msg_no, the session and,
     * if the header lacks it, from_cust_id.
     */
    private QyxMsg receiveTalkMsg(MsgBase msgBase)
    {
    	QyxMsg mQyxMsg = new QyxMsg();
		MsgTalkRecv msgTalkRecv = (MsgTalkRecv)msgBase;
		mQyxMsg.msg_no = msgTalkRecv.msg_no+"";
		mQyxMsg.msg_type = msgTalkRecv.msg_type+"";
		mQyxMsg.msg_id = msgTalkRecv.msg_id+"";
		mQyxMsg.sessionModel.setSessionType(msgTalkRecv.chat_type);
		mQyxMsg.msg_time = msgTalkRecv.msg_time;
		mQyxMsg.sessionModel.setSessionId(msgTalkRecv.chat_id);
		mQyxMsg.from_cust_id = msgTalkRecv.from_cust_id;
		mQyxMsg.to_cust_id = msgTalkRecv.to_cust_id;
		try 
		{
			mQyxMsg.content_json = msgTalkRecv.content;
			JSONObject msgJson = new JSONObject(msgTalkRecv.content);
			
			Logger.e("receiveTalkMsg："+msgJson.toString());
			
			// A missing "type" key gives content type 0.
			int msg_content_type = msgJson.optInt("type", 0);
            mQyxMsg.msg_content_type = msg_content_type;
            if(msgJson.has("msg_no"))
            {
            	// A msg_no inside the JSON takes precedence over the header number. Either value
            	// is then passed through getNoSignKey.
            	mQyxMsg.msg_no = msgJson.optString("msg_no");
            }
            mQyxMsg.msg_no = QuaviViaKeyUtilis.getNoSignKey(mQyxMsg.msg_no);
            mQyxMsg.content = msgJson.optString("content");
            mQyxMsg.baseContentModel = getContentModel(msg_content_type, msgJson);
            
            // The session is replaced only when both keys are present, so a partial pair keeps the
            // header's chat_type and chat_id.
            if(msgJson.has("session_id") && msgJson.has("session_type"))
            {
				mQyxMsg.sessionModel.setSessionId(msgJson.optLong("session_id"));
				mQyxMsg.sessionModel.setSessionType(msgJson.optInt("session_type"));
            }
            if(msgJson.has("operationType"))
            {
            	mQyxMsg.sessionModel.setOperationType(msgJson.optInt("operationType"));
            }
            // The JSON sender is used only when the header carried none (0 or less).
            if(mQyxMsg.from_cust_id <= 0 && msgJson.has("from_cust_id"))
            {
            	mQyxMsg.from_cust_id = msgJson.optLong("from_cust_id");
            }
			
		}catch (JSONException e) {
			// On bad JSON, the header fields and the raw content_json are still returned, without
			// a content model.
			e.printStackTrace();
			Logger.e("received msg JSONException:"+e.getMessage());
		}
		return mQyxMsg;
    }
    
    /**
     * When the network is down, broadcasts ACTION_MSG_SEND_STAUTS with status_code 0 and marks the
     * message "n". Types 35, 36 and 37 are never written to the database, whether or not the
     * network is up.
     */
    private void saveSendMsg(QyxMsg mQyxMsg)
	{
		if(!QyxSocketUtils.getInstance().isNetworkConnected(QuaviViaApplication.getAppContext()))
		{
			int status_code = 0;
			Intent intent = new Intent(QuaviViaBroadCastAction.ACTION_MSG_SEND_STAUTS);
			intent.putExtra("msg_time", mQyxMsg.msg_time);
			intent.putExtra("msg_no", mQyxMsg.msg_no);
			intent.putExtra("status_code", status_code);
			mQyxMsg.send_status = "n";
			QuaviViaApplication.getAppContext().sendBroadcast(intent);
		};
		if(mQyxMsg.msg_content_type != 35  
				&& mQyxMsg.msg_content_type != 36 
                && mQyxMsg.msg_content_type != 37)
		{
			new insertMsgThread(mQyxMsg).start();
		}
	}
    
	/**
	 * Writes a message off the calling thread. A new message (_id 0 or less) is inserted with up
	 * to 5 tries, 100 ms apart. An existing one is only updated, and the recent-contact list is
	 * left unchanged.
	 */
	private class insertMsgThread extends Thread
	{
		QyxMsg mQyxMsg;
		public insertMsgThread(QyxMsg _QyxMsg)
		{
			this.mQyxMsg = _QyxMsg;
		}
		
		public void run()
		{
			int num = 5;
			if(mQyxMsg._id <= 0)
			{
				while (num > 0) 
				{
					// The returned row id is stored on the shared QyxMsg, so the caller's object
					// also gets its _id.
					mQyxMsg._id = takeMsgManager.insertMsg(mQyxMsg);
					if(mQyxMsg._id > 0)
					{
						// The recent-contact entry is written only after an insert succeeds. If
						// all 5 tries fail, no entry is made.
						saveOrUpdateTopMsg(mQyxMsg);
						break;
					}
					num--;
					try {
						sleep(100);
					} catch (InterruptedException e) {
						// An interrupt is only logged, and the retry loop goes on.
						e.printStackTrace();
					}
				}
			}else
			{
				takeMsgManager.updateMsg(mQyxMsg);
			}
		}
	}
	
	/**
	 * 产生/修改最近联系人的消息
	 * @param qyxMsg
	 */
	private void saveOrUpdateTopMsg(QyxMsg qyxMsg)
	{
		// Builds a recent-contact entry with msg_count 0. The sessionModel is the same object as
		// the message's, not a copy.
		QyxTopMsg mQyxTopMsg = new QyxTopMsg();
		mQyxTopMsg.msg_no = qyxMsg.msg_no;
		mQyxTopMsg.msg_id = qyxMsg.msg_id;
		mQyxTopMsg.from_cust_id = qyxMsg.from_cust_id;
		mQyxTopMsg.from_cust_name = qyxMsg.from_cust_name;
		mQyxTopMsg.sessionModel = qyxMsg.sessionModel;
		mQyxTopMsg.content = qyxMsg.content;
		mQyxTopMsg.content_json = qyxMsg.content_json;
		mQyxTopMsg.msg_content_type = qyxMsg.msg_content_type;
		mQyxTopMsg.msg_count=0;
		
		if(qyxMsg.sessionModel.getSessionType() == 2)
		{
			// For a group chat, the group table supplies the display name. If the group is not
			// found, the name falls back to to_cust_name, as it does for other sessions.
			GroupTalkEntity groupTalk = groupTalkDbManager.queryGroupByGroupId(qyxMsg.sessionModel.getSessionId());
			if(groupTalk != null)
			{
				mQyxTopMsg.chat_name = groupTalk.group_name;
			}else
			{
				mQyxTopMsg.chat_name = qyxMsg.to_cust_name;
			}
		}else
		{
			mQyxTopMsg.chat_name = qyxMsg.to_cust_name;
		}
        topListMsgManager.saveOrUpdate(mQyxTopMsg);
	}
	
	/**
	 * Does nothing here. MsgManage calls it after each received message is inserted, so subclasses
	 * can override it to fetch attachments.
	 */
	protected  void downloadMsgEnclosure(QyxMsg qyxMsg)
    {
    }
}
