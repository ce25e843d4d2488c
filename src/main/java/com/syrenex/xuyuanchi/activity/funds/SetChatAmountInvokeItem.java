/*
 * Sends a chat id and an amount to set a chat's total, and reads back only status and msg. It
 * returns null when the reply is not valid JSON.
 */
package com.syrenex.xuyuanchi.activity.funds;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 设置群总额
 * 
 * 
 */
public class SetChatAmountInvokeItem extends BaseHttpInvokeItem {

	public SetChatAmountInvokeItemResult getOutPut() {
		return (SetChatAmountInvokeItemResult) this.GetResultObject();
	}

	public SetChatAmountInvokeItem(String chatid, String amount) {
		// Both values are inserted as given. For example, chatid "42" and amount "100" give
		// "Chat/SpecialChat/setChatAmount?chatid=42&amount=100&", followed by the cust id and
		// token string.
		String serverUrl = String.format("Chat/SpecialChat/setChatAmount?chatid=%s&amount=%s&", chatid, amount);
		String url = APIConfiguration.getBaseUrl() + serverUrl + APIConfiguration.getCustIdAndToken();

		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) {

		SetChatAmountInvokeItemResult resultObject = new SetChatAmountInvokeItemResult();

		JSONObject object = null;
		try {

			object = new JSONObject(result);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Fields are copied only after a successful parse. Otherwise the whole result is replaced
		// with null so callers can detect the failure.
		if (object == null) {
			resultObject = null;
		} else {
			resultObject.status = object.optInt("status");
			resultObject.msg = object.optString("msg");
		}

		return resultObject;
	}

	/**
	 * No fields of its own; it carries only what HttpInvokeResult defines.
	 */
	public class SetChatAmountInvokeItemResult extends HttpInvokeResult {

	}

}
