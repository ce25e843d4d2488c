/*
 * Removes members from a group. The constructor POSTs chatid and the comma-separated custids to
 * the removal endpoint with the id and token in the query. DeserializeResult keeps only status and
 * msg, so the caller checks status for the outcome.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes members from a group; custIds is comma-separated.
 */
public class RemoveGroupMemberInvokeItem extends BaseHttpInvokeItem {
	public class RemoveGroupMemberInvokeItemResult extends HttpInvokeResult {
	}

	public RemoveGroupMemberInvokeItemResult getOutput() {
		return (RemoveGroupMemberInvokeItemResult) GetResultObject();
	}

	public RemoveGroupMemberInvokeItem(String chatId, String custIds) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/delChatCusts?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		// The ids go as a single string, for example "12,34"; no splitting or checking happens
		// here.
		mRequestParams.put("custids", custIds);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		RemoveGroupMemberInvokeItemResult result = new RemoveGroupMemberInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
