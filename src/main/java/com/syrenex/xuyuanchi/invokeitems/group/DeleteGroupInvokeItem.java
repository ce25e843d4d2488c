/*
 * Dissolves a group. The constructor POSTs chatid to the delete endpoint with the customer id and
 * token in the query. DeserializeResult keeps only status and msg, so the caller checks status to
 * see the outcome.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dissolves a group; only its creator may.
 */
public class DeleteGroupInvokeItem extends BaseHttpInvokeItem {
	public class DeleteGroupResult extends HttpInvokeResult {
	}

	public DeleteGroupResult getOutput() {
		return (DeleteGroupResult) GetResultObject();
	}

	public DeleteGroupInvokeItem(String chatId) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/deleteChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		DeleteGroupResult result = new DeleteGroupResult();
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
