/*
 * Applies to join one group. The constructor POSTs chatid to the apply endpoint with the customer
 * id and token in the query. DeserializeResult reads only status and msg, so the result carries no
 * group data.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks to join a closed group; its creator approves the application.
 */
public class ApplyJoinGroupInvokeItem extends BaseHttpInvokeItem {
	public class ApplyJoinGroupInvokeItemResult extends HttpInvokeResult {
	}

	public ApplyJoinGroupInvokeItemResult getOutput() {
		return (ApplyJoinGroupInvokeItemResult) GetResultObject();
	}

	public ApplyJoinGroupInvokeItem(String chatId) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/applyJoinChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		SetRequestParams(mRequestParams);
		// The chatid travels in the POST params, not in the URL.
		SetMethod("POST");
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ApplyJoinGroupInvokeItemResult result = new ApplyJoinGroupInvokeItemResult();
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
