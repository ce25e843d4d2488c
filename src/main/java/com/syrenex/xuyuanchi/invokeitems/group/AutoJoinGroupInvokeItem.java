/*
 * Joins a group directly. The constructor POSTs chatid to the join endpoint with the customer id
 * and token appended to the query. DeserializeResult keeps only status and msg from the reply.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a group open to anyone, as from its QR code.
 */
public class AutoJoinGroupInvokeItem extends BaseHttpInvokeItem {
	public class AutoJoinGroupInvokeItemResult extends HttpInvokeResult {
	}

	public AutoJoinGroupInvokeItemResult getOutput() {
		return (AutoJoinGroupInvokeItemResult) GetResultObject();
	}

	public AutoJoinGroupInvokeItem(String chatId) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/joinChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		AutoJoinGroupInvokeItemResult result = new AutoJoinGroupInvokeItemResult();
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
