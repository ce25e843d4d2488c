/*
 * Asks whether the customer is already in a group. The constructor POSTs chatid to the check
 * endpoint with the id and token in the query. DeserializeResult keeps only status and msg, so the
 * caller reads the answer from status.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the customer may join a group: status 0 when not yet a member, 1412 when already one.
 */
public class CheckExitInGroupInvokeItem extends BaseHttpInvokeItem {
	public class CheckExitInGroupInvokeItemResult extends HttpInvokeResult {
	}

	public CheckExitInGroupInvokeItemResult getOutput() {
		return (CheckExitInGroupInvokeItemResult) GetResultObject();
	}

	public CheckExitInGroupInvokeItem(String chatId) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/checkInChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		CheckExitInGroupInvokeItemResult result = new CheckExitInGroupInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			// optInt gives 0 when status is absent, the same value the class comment assigns to
			// "not yet a member".
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
