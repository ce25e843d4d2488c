/*
 * Lists the chat groups the current customer belongs to, turning the data array into
 * GroupTalkEntity objects through GroupListSerializer, alongside status and msg.
 */
package com.syrenex.xuyuanchi.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.serializations.GroupListSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupsInvokItem extends HttpInvokeItem {

	public MyGroupsInvokItemResult getOutput() {
		return (MyGroupsInvokItemResult) GetResultObject();
	}


	public MyGroupsInvokItem() {
		String url = new StringBuilder().append(APIConfiguration.getBaseUrl())
				.append("Chat/Chat/getChatList?")
				.append(APIConfiguration.getCustIdAndToken())
				.toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		final MyGroupsInvokItemResult result = new MyGroupsInvokItemResult();
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// If data is missing, or present but not an array, groups stays null rather than
			// empty, so callers must check for null. An empty array is handed to the serializer as
			// is.
			if(json.has("data")){
				JSONArray dataJson = json.optJSONArray("data");
				if(dataJson!=null){
					result.groups= GroupListSerializer.deserializeGroups(dataJson);
				}
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return result;
	}



	public class MyGroupsInvokItemResult {
		public int status;
		public String msg;
		public ArrayList<GroupTalkEntity> groups;

	}

}
