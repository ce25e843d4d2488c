/*
 * Handles group system messages by the numeric type in their JSON content. It updates the local
 * group and member tables, then passes the message on as a group chat message. Type 26 is only
 * broadcast as a received message and returns early. Types 27, 22 and 25 clear the members, fill
 * the sender fields or bump the new-member counter. All remaining types rewrite the stored group
 * record and may add members (type 19) or remove them (type 20). Every type except 26, unless
 * parsing throws, ends by setting session type 2 and the group id and then calling operChatMsg.
 */
package com.pelvalor.android.message.manage;

import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.MsgManage;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.serializations.GroupMemberSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsgManage {

	private GroupMemberManager mGroupPartManager = null;
	private GroupTalkDbManager mGroupTalkDbManager = null;
	private UnKnownMsgManage mUnKnownMsgManage = null;
	private TopListMsgManager topListMsgManager = null;
	private MsgManage mChatMsgManage = null;

	public GroupMsgManage(MsgManage _ChatMsgManage) {
		mChatMsgManage = _ChatMsgManage;
		mGroupPartManager = new GroupMemberManager();
		mGroupTalkDbManager = new GroupTalkDbManager();
		mUnKnownMsgManage = new UnKnownMsgManage();
		topListMsgManager = new TopListMsgManager();
	}

	public void operGroupSysMsg(QyxMsg message, boolean is_online_msg, boolean is_last_msg) {
		try {
			JSONObject json = new JSONObject(message.content_json);
			// session_id is the group id used for every table lookup and as the chat session id.
			// It defaults to 0 when absent.
			int chat_id = json.optInt("session_id");
			int type = json.optInt("type");
			int org_type_id = 0;
			if (json.has("organization_type_id")) {
				org_type_id = json.optInt("organization_type_id");
			}
			// For every type except 26, this value overwrites message.from_cust_id at the end; it
			// is 0 when the key is missing.
			long from_cust_id = json.optLong("from_cust_id");
			if (type == 27) {
				mGroupPartManager.deleteGroupAllMembers(Long.valueOf(chat_id));
			} else if (type == 26) {
				// For type 26, the chat_id value is stored in from_cust_id before broadcasting.
				if (json.has("chat_id")) {
					message.from_cust_id = json.optLong("chat_id");
				}
				BroadCastManage.sendRecvMsgBroadcast(message, is_last_msg);
				return;
			} else if (type == 22) {
				if (json.has("from_cust_id")) {
					message.from_cust_id = json.optLong("from_cust_id");
				}
				if (json.has("from_cust_name")) {
					message.from_cust_name = json.optString("from_cust_name");
				}
				if (json.has("introduce")) {
					message.content = json.optString("introduce");
				}
			} else if (type == 25) {
				// The counter read from request_count is incremented by one, so 3 becomes 4. If
				// the group is not stored locally, no counter changes, but the message is still
				// saved as a system message.
				GroupTalkEntity mGroupTalk = mGroupTalkDbManager.queryGroupByGroupId(chat_id);
				if (mGroupTalk != null) {
					int group_origin_member_count = mGroupTalk.request_count;
					mGroupTalkDbManager.updateGroupNewMemberCount(chat_id, (group_origin_member_count + 1));
				}
				mUnKnownMsgManage.operUnknownMsgContentType(message);
			} else {
				// A missing name, max_count or count defaults to "" or 0, and those defaults are
				// written into the group record below.
				String name = json.optString("name");
				int max_count = json.optInt("max_count");
				int has_count = json.optInt("count");
				if (type == 21) {
					// This class passes 2 together with a group id, whereas FriendMsgManage passes
					// 1 with a customer id.
					topListMsgManager.updateName(chat_id, name, 2);
				} else if (type == 19) {
					if (json.has("data")) {
						JSONArray dataJson = json.optJSONArray("data");
						if (dataJson != null && dataJson.length() > 0) {
							// Each deserialized member is inserted or updated one at a time. An
							// empty or absent data array leaves the members unchanged.
							ArrayList<GroupMemberEntity> arrayList = GroupMemberSerializer
									.deserializeGroupMembersArr(dataJson);
							if (arrayList != null && arrayList.size() > 0) {
								int size = arrayList.size();
								for (int i = 0; i < size; i++) {
									mGroupPartManager.insertOrUpdateGroupMember(arrayList.get(i));
								}
							}
						}
					}
				} else {
					// Any exception while reading the type 20 ids is logged and swallowed, so the
					// group record below is still updated.
					try {
						if (type == 20 && json.has("data")) {
							JSONArray dataJson = json.optJSONArray("data");
							if (dataJson != null && dataJson.length() > 0) {
								ArrayList<Long> deleteIds = GroupMemberSerializer
										.deserializeDeleteGroupMemberCustId(dataJson);
								if (deleteIds != null && deleteIds.size() > 0) {
									int size = deleteIds.size();
									for (int i = 0; i < size; i++) {
										mGroupPartManager.deleteGroupMember(chat_id + "", "" + deleteIds.get(i));
									}
								}
							}
						}
					} catch (Exception e) {
						Logger.e("退出群聊解析群成员异常,cust_id单个必须是jsonArray：" + e.getMessage());
					}
				}
				// The group row is rebuilt from the JSON fields and inserted or updated by
				// group_id. This happens for type 21, type 19 and every other type that reaches
				// this branch.
				GroupTalkEntity groupTalk = new GroupTalkEntity();
				groupTalk.group_id = chat_id;
				groupTalk.group_name = name;
				groupTalk.max_count = max_count;
				groupTalk.has_count = has_count;
				groupTalk.org_type_id = org_type_id;
				mGroupTalkDbManager.insertOrUpdateGroup(groupTalk);
			}

			// The message leaves here as a group session (type 2) keyed by the group id, with no
			// single recipient.
			message.sessionModel.setSessionType(2);
			message.to_cust_id = 0;
			message.from_cust_id = from_cust_id;
			message.sessionModel.setSessionId(chat_id);

			// 更新或插入聊天列表
			mChatMsgManage.operChatMsg(message, is_online_msg, is_last_msg);
		} catch (JSONException e) {
			// A malformed content_json stops processing before operChatMsg, so the message is only
			// logged.
			Logger.e("operGroupSysMsg:" + e.getMessage());
			e.printStackTrace();
		}

	}

}
