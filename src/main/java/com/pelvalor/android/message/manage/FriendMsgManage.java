/*
 * Routes friend-related system messages by the numeric type inside their JSON content. Types 14,
 * 18 and 30 update stored names where given and are then broadcast as received messages. Every
 * other type is saved as a friend-request record and announced with a friend broadcast. Type 10
 * also stores the friend data, turns the message into a one-to-one chat message and hands it to
 * the shared MsgManage. A JSONException while parsing ends processing after its stack trace is
 * printed.
 */
package com.pelvalor.android.message.manage;

import android.content.Intent;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.UserRequestEntity;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.message.MsgManage;
import com.pelvalor.android.protocol.QyxMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendMsgManage {

	private MsgManage mChatMsgManage = null;
	private FriendsRequestManager mFriendsRequestManager = null;
	private MessageUtils messageUtils = null;

	public FriendMsgManage(MsgManage _ChatMsgManage, MessageUtils _MessageUtils) {
		mChatMsgManage = _ChatMsgManage;
		mFriendsRequestManager = new FriendsRequestManager();
		messageUtils = _MessageUtils;
	}

	public void operFriendSysMsg(QyxMsg message, boolean is_online_msg, boolean is_last_msg) {
		try {
			UserRequestEntity requestEntity = new UserRequestEntity();
			JSONObject json = new JSONObject(message.content_json);
			// A missing id defaults to 0. For type 18, a zero from_cust_id skips every name
			// update.
			long notice_id = 0;
			if (json.has("notice_id")) {
				notice_id = json.optLong("notice_id");
			}

			long from_cust_id = 0;
			if (json.has("from_cust_id")) {
				from_cust_id = json.optLong("from_cust_id");
			}

			int type = json.optInt("type");
			String content = "";
			if (json.has("content")) {
				content = json.optString("content");
			}

			if (type == 14) {
				if (json.has("nick_name")) {
					String cust_name = json.optString("nick_name");
					FriendDB.updateFriend(from_cust_id + "", "nick_name", cust_name);
				}
				// When cust_id is present, it takes precedence over from_cust_id as the sender
				// recorded on the message. The friend rename above still uses from_cust_id.
				if (json.has("cust_id")) {
					message.from_cust_id = json.optLong("cust_id");
				} else {
					message.from_cust_id = from_cust_id;
				}
				BroadCastManage.sendRecvMsgBroadcast(message, is_last_msg);
			} else if (type == 30) {
				BroadCastManage.sendRecvMsgBroadcast(message, is_last_msg);
			} else if (type == 18) {
				if (json.has("from_cust_name") && from_cust_id != 0) {
					String from_cust_name = json.optString("from_cust_name");
					TalkMsgManager mTalkMsgManager = new TalkMsgManager();
					TopListMsgManager mTopListMsgManager = new TopListMsgManager();

					// The new name is written to stored talk messages, to the top-list entry and
					// to the friend table. The top-list call passes a third argument of 1 here,
					// while GroupMsgManage passes 2.
					mTalkMsgManager.updateMsgFromCustNameByCustId(from_cust_name, from_cust_id + "");
					mTopListMsgManager.updateName(from_cust_id, from_cust_name, 1);
					FriendDB.updateFriend(from_cust_id + "", "nick_name", from_cust_name);
				}

				BroadCastManage.sendRecvMsgBroadcast(message, is_last_msg);
			} else {
				// msg_time is scaled by 1000 before it is stored as text; for example, 12 becomes
				// "12000".
				Long msg_time = message.msg_time * 1000L;

				requestEntity.from_cust_id = from_cust_id;
				requestEntity.from_cust_name = message.from_cust_name;
				requestEntity.notice_id = notice_id;
				requestEntity.content = content;
				requestEntity.request_type = type + "";
				requestEntity.request_time = String.valueOf(msg_time);
				// Only types 8 and 10 set a status. Other types keep whatever request_status
				// UserRequestEntity starts with.
				if (type == 8) {
					requestEntity.request_status = "created";
				} else if (type == 10) {
					requestEntity.request_status = "Accepted";
				}

				// The returned count is passed unchanged as the "count" extra of the friend
				// broadcast at the end.
				int count = mFriendsRequestManager.saveOrUpdate(requestEntity);

				if (type == 8) {
					Intent intent = new Intent(QuaviViaBroadCastAction.ACTION_AGREE_REQUEST);
					QuaviViaApplication.getInstance().sendBroadcast(intent);
				}
				if (type == 10) {
					// Without a data object, the friend row is not updated and no
					// ACTION_AGREE_REQUEST is sent, but the chat message is still built below.
					if (json.has("data")) {
						FriendEntity friend = messageUtils.getSerialFriendInfo(json.optJSONObject("data"));

						FriendDB.updateFriend(friend);
						Intent intent = new Intent(QuaviViaBroadCastAction.ACTION_AGREE_REQUEST);
						QuaviViaApplication.getInstance().sendBroadcast(intent);
					}
					// Session type 1 with session id 0, and the current user as recipient, shape
					// the acceptance as a one-to-one chat message. Content taken from the JSON
					// overrides the built-in greeting.
					message.sessionModel.setSessionType(1);
					message.sessionModel.setSessionId(0L);
					message.from_cust_id = from_cust_id;
					message.to_cust_id = Long.valueOf(QuaviViaApplication.getCustId());

					if (json != null && json.has("content")) {
						message.content = json.optString("content");
					} else {
						message.content = "已经通过了好友验证请求，现在我们可以开始聊天了！";
					}

					// This runs before the final broadcast, which sends this same message object
					// with the fields just set.
					mChatMsgManage.operChatMsg(message, is_online_msg, is_last_msg);
				}

				// 最后发送广播
				message.sessionModel.setSessionId(0L);
				// The session id is set to 0 again, so the broadcast carries 0 whatever the chat
				// handling left in it.
				BroadCastManage.sendFriendBroad(message, count);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
