package com.syrenex.xuyuanchi.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.PushServiceConn;
import com.syrenex.xuyuanchi.activity.SignInOnOtherDeviceDialog;
import com.syrenex.xuyuanchi.chat.manage.ChatItemDataManager;
import com.syrenex.xuyuanchi.configuration.ShareData;
import com.syrenex.xuyuanchi.entities.chatbean.MsgCradModel;

import java.text.MessageFormat;
import java.util.ArrayList;

public class PushMsgReceiver extends BroadcastReceiver {
	private PushMsgReceiverHandle mPushMsgReceiverHandle = null;
	private Context mContext = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// A new handle is built on each broadcast because a manifest receiver instance is not kept
		// between calls.
		mPushMsgReceiverHandle = new PushMsgReceiverHandle(mContext);
		// 处理消息推送
		if (intent.getAction().equals(BroadcastAction.ACTION_PUSH_MSG_RECIVE)) {
			Bundle mBundle = intent.getExtras();
			ArrayList<QyxMsg> msgs = mBundle.getParcelableArrayList("message");
			// A single message takes the normal per-message path. Any other size is handled as an
			// offline batch.
			if (msgs.size() == 1) {
				operRecvMsg(msgs.get(0), mBundle.getBoolean("is_last_msg", true));
			}else {
				operOffLineMsgs(msgs, mBundle.getBoolean("is_last_msg", true));
			}
		}
		//通知消息
		else if(intent.getAction().equals(BroadcastAction.ACTION_FRIENDS_REQUEST)){
			Bundle bundle = intent.getExtras();
			QyxMsg mFriendsRequestBean = bundle.getParcelable("message");
			if(null != mFriendsRequestBean){
				mPushMsgReceiverHandle.showNotification(mFriendsRequestBean.sessionModel.getSessionId() + "", 1,mFriendsRequestBean.from_cust_name,mFriendsRequestBean.content,mFriendsRequestBean, 0, 0);
			}
		}
		//登陆过期
		else if(intent.getAction().equals(BroadcastAction.ACTION_AUTH_EXPIRES)) {
			PushServiceConn.getInstance(mContext).stopChatService();
			Intent in = new Intent(mContext, SignInOnOtherDeviceDialog.class);
			// 401 tells the dialog the login expired, as opposed to the other-device case in
			// operRecvMsg.
			in.putExtra("type", 401);
			// NEW_TASK is required to start an activity from a receiver's non-activity context.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(in);
		}
	}
	
	/**
	 * 处理离线消息
	 * @param msgs：离线消息
	 * @param is_last_msg：是否最后一条数据消息
	 */
	private void operOffLineMsgs(ArrayList<QyxMsg> msgs,boolean is_last_msg){
		// 会话ID为0时逐条处理
		if(msgs.get(0).sessionModel.getSessionId() == 0){
			int len = msgs.size();
			for (int i = 0; i < len; i++) {
				operRecvMsg(msgs.get(i), true);
			}
			return;
		}
		
		showNotification(msgs, is_last_msg, msgs.size());
	}
	
	/**
	 * 处理接收到的单个消息
	 * @param msg
	 * @param is_last_msg
	 */
	public void operRecvMsg(QyxMsg msg,boolean is_last_msg){
		// 在其他设备登录
		if (msg.msg_type.equals("7")) {
			PushServiceConn.getInstance(mContext).stopChatService();
			Intent in = new Intent(mContext, SignInOnOtherDeviceDialog.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(in);
		} 
		//好友动态发布
		else if (msg.msg_content_type == 40) {
			mPushMsgReceiverHandle.receiveDynamicNewPublish(msg);
		}
		//好友动态评论回复
		else if (msg.msg_content_type == 41) {
			mPushMsgReceiverHandle.receiveDynamicNewReply(msg);
		}
		//删除好友
		else if(msg.msg_content_type == 30){
			mPushMsgReceiverHandle.receiveDeleteFriend(msg);
		}
		//撤回消息
		else if(msg.msg_content_type == 7){
			mPushMsgReceiverHandle.receiveWithdrawMsg(msg);
		}
		else if(msg.msg_content_type == 14 || msg.msg_content_type == 26 ){
			//处理好友头像及背景图修改通知
			mPushMsgReceiverHandle.receivePhotoUpdate(msg,msg.msg_content_type);
		} 
		else {
			//初始化未读消息
			ArrayList<QyxMsg> msgs = new ArrayList<QyxMsg>();
			msgs.add(msg);
			
			showNotification(msgs, is_last_msg, 1);
		}
		
	}
	
	/**
	 * 处理消息通知
	 * @param msgs
	 * @param is_last_msg
	 * @param msgCount
	 */
	private void showNotification(ArrayList<QyxMsg> msgs,boolean is_last_msg,int msgCount){
		boolean is_read = false;
		QYXApplication.IS_REFRESH_TOP_MSG = true;
		// Messages sent by the current user count as read and never raise a notification.
		if (new StringBuilder(String.valueOf(msgs.get(0).from_cust_id)).toString().equals(QYXApplication.getCustId())) {
			is_read = true;
		}
		
		// If this session is open, the messages are forwarded to the chat screen as well.
		boolean is_cur_chat = mPushMsgReceiverHandle.isCurrentChat(msgs.get(0));
		if (is_cur_chat) {
			Bundle mBundle2 = new Bundle();
			mBundle2.putParcelableArrayList("message", msgs);
			Intent in = new Intent();
			in.setAction(BroadcastAction.ACTION_MSG_RECIVE);
			in.putExtras(mBundle2);
			mContext.sendBroadcast(in);
		}
		// On the session list only the last message of a run triggers a list refresh. Elsewhere
		// the list is flagged to refresh later.
		if (QYXApplication.PAGE.PAGE_TALK == ShareData.getInstance().getCurPage()) {
			if (is_last_msg) {
				Bundle mBundle2 = new Bundle();
				mBundle2.putParcelableArrayList("message", msgs);
				Intent in = new Intent();
				in.setAction(BroadcastAction.TAKEING_MSG_TOP_MSG);
				in.putExtras(mBundle2);
				mContext.sendBroadcast(in);
			}
		}else {
			QYXApplication.IS_REFRESH_TOP_MSG  = true;
		}
		
		//计算未读总消息
		int unread_msg_count = QYXApplication.config.getUnreadChatMsgCount();
			
		//判断是否添加到未读消息中
		boolean is_add_total = true;
		// Session type 2 is a group. A group or friend with is_remind == 1 is muted and left out
		// of the unread total.
		if(msgs.get(0).sessionModel.getSessionType() == 2){//判断群是否设置了消息免打扰
			GroupTalkDbManager dataManager = new GroupTalkDbManager();
			GroupTalkEntity entity = dataManager.queryGroupByGroupId(msgs.get(0).sessionModel.getSessionId());
			if (entity != null && entity.is_remind == 1) {
				is_add_total = false;
			}else {
				is_add_total = true;
			}
		}else {
			FriendEntity entity = FriendDB.getFriend(msgs.get(0).from_cust_id + "");
			if (entity != null && entity.is_remind == 1) {
				is_add_total = false;
			}else {
				is_add_total = true;
			}
		}
		
		if (is_add_total) {
			// The total grows by one per call, whatever msgCount is. A batch of five offline
			// messages adds one.
			unread_msg_count = unread_msg_count+1;
			QYXApplication.config.setUnreadChatMsgCount(unread_msg_count);
		}
		
		if (!is_cur_chat) {
			// The badge broadcast is sent only for the last message and only when the chat is not
			// already open.
			if (is_last_msg) {
				//发送广播，显示未读消息
				Intent intent = new Intent(BroadcastAction.MSG_ACTION);
				intent.putExtra("count",unread_msg_count);
				intent.putExtra("info", "add");
				mContext.sendBroadcast(intent);
			} 
		}
		
		boolean is_at = false;
		if(msgs.get(0).sessionModel.getSessionType() == 2){
			// A group message counts as an @ if it contains "@" plus the user's own name, or if it
			// is content type 22 from someone else.
			if(msgs.get(0).content.indexOf("@" + QYXApplication.getCustName()) != -1 
					|| (msgs.get(0).msg_content_type == 22 && msgs.get(0).from_cust_id != Long.valueOf(QYXApplication.getCustId()).longValue())){//如果@人
				is_at = true;
				mPushMsgReceiverHandle.receivedAtMsg(msgs.get(0));
			}
		}
		
		boolean is_notify = false;
		
		// No notification for own messages or while on the session list. It is also skipped when
		// the session is open on the chat detail page.
		if (!is_read && (!is_cur_chat || QYXApplication.PAGE.PAGE_TALK_DETAIL != ShareData.getInstance().getCurPage()) && QYXApplication.PAGE.PAGE_TALK != ShareData.getInstance().getCurPage()) {
			is_notify = true;
		}
		
		// An @ still notifies even when is_notify is false, but only for the last message.
		if((is_notify || is_at) && is_last_msg){
			String content = QYXApplication.GetMsgContentTypeName(msgs.get(0).msg_content_type);
			String from_cust_name = QYXApplication.config.getFriendsRemarkName(msgs.get(0).from_cust_id + "");
			// The friend's remark name is preferred, with the sender's own name as the fallback.
			if(TextUtils.isEmpty(from_cust_name)){
				from_cust_name = msgs.get(0).from_cust_name;
			}
			
			if(TextUtils.isEmpty(content) || msgs.get(0).msg_content_type == 1){
				content = ChatItemDataManager.getSystemContent(msgs.get(0).content_json, msgs.get(0).content);
			}
			
			// Card messages (type 31) are described with both the sender and the card's customer
			// name.
			if (msgs.get(0).msg_content_type == 31) {
				MsgCradModel cardModel = (MsgCradModel) msgs.get(0).baseContentModel;
				if (cardModel!=null) {
					content = MessageFormat.format(QYXApplication.getAppContext()
							.getResources().getString(R.string.crad_msg_notice), msgs.get(0).from_cust_name,
							cardModel.getCustName());
				}
			}
			
			mPushMsgReceiverHandle.showNotification(msgs.get(0).sessionModel.getSessionId()+ "", 1,from_cust_name,content,msgs.get(0), 0, 0);
			mPushMsgReceiverHandle.checkPhoneStatus(msgs.get(0));
		}
		
	}
}
