/*
 * Fetches one group's details with chatid in the query. DeserializeResult reads data in three
 * independent parts (chat, custs, delcusts); each part is filled only when present, so any of them
 * can be missing from the result while the others are set.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;
import com.syrenex.xuyuanchi.serializations.GroupListSerializer;
import com.syrenex.xuyuanchi.serializations.GroupMemberSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group's details: data.chat is the group (its JSON is kept as group_info_json, where the join
 * amount and isopen are read), data.custs its members and data.delcusts the ids of members that
 * have left.
 */
public class GetGroupMessageDetail extends BaseHttpInvokeItem {
	public class GetGroupMessageDetailResult extends HttpInvokeResult {
		public GroupTalkEntity groupTalk;
		public ArrayList<GroupMemberEntity> participants;
		/**
		 * Starts empty, while participants starts null; a reply without custs therefore leaves
		 * participants null.
		 */
		public ArrayList<Long> deleteCustIdArr = new ArrayList<Long>();
	}

	public GetGroupMessageDetailResult getOutput() {
		return (GetGroupMessageDetailResult) GetResultObject();
	}

	public GetGroupMessageDetail(String chatId) {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/getChatInfo?chatid=" + chatId + "&"
				+ APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetGroupMessageDetailResult result = new GetGroupMessageDetailResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			JSONObject data = jsonObject.optJSONObject("data");
			if (data != null) {
				JSONObject chat = data.optJSONObject("chat");
				if (chat != null) {
					// GroupListSerializer builds the base entity from chat, and the lines after it
					// fill in the creator, introduction, own nickname and join status from the
					// same object.
					GroupTalkEntity groupTalk = GroupListSerializer.deserializeUser(chat);
					groupTalk.creator_cust_id = chat.optString("custid");
					groupTalk.creator_cust_name = chat.optString("custname");
					groupTalk.introduce = chat.optString("introduce");
					groupTalk.my_name_in_group = chat.optString("nickname");
					groupTalk.join_status = chat.optInt("joinstatus");
					// The whole chat JSON is kept, so fields not mapped onto the entity can still
					// be read from it later.
					groupTalk.group_info_json = chat.toString();
					result.groupTalk = groupTalk;
				}
				JSONArray custs = data.optJSONArray("custs");
				if (custs != null) {
					result.participants = GroupMemberSerializer.deserializeUsers(custs);
				}
				JSONArray delcusts = data.optJSONArray("delcusts");
				if (delcusts != null) {
					// Replaces the empty default with the ids GroupMemberSerializer reads from
					// delcusts.
					result.deleteCustIdArr = GroupMemberSerializer.deserializeAllChatCustDelete(delcusts);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
