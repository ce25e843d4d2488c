/*
 * Fetches a group's members. The constructor puts chatid straight into the URL's query, ahead of
 * the id and token, and sets no request params. DeserializeResult hands the data array to
 * GroupMemberSerializer, and the members list it returns replaces the empty default.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.pelvalor.android.entity.GroupMemberEntity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;
import com.syrenex.xuyuanchi.serializations.GroupMemberSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group's members; data is the array of members.
 */
public class GetGroupMembersListInvokeItem extends BaseHttpInvokeItem {
	public class GetGroupMembersListInvokeItemResult extends HttpInvokeResult {
		/**
		 * Empty by default, so an absent or non-array data still yields an empty list, not null.
		 */
		public ArrayList<GroupMemberEntity> participants = new ArrayList<GroupMemberEntity>();
	}

	public GetGroupMembersListInvokeItemResult getOutput() {
		return (GetGroupMembersListInvokeItemResult) GetResultObject();
	}

	public GetGroupMembersListInvokeItem(String chatId) {
		// chatId is inserted as given; "&" then separates it from the id-and-token query.
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/getChatCusts?chatid=" + chatId + "&"
				+ APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetGroupMembersListInvokeItemResult result = new GetGroupMembersListInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			JSONArray array = jsonObject.optJSONArray("data");
			if (array != null) {
				result.participants = GroupMemberSerializer.deserializeUsers(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
