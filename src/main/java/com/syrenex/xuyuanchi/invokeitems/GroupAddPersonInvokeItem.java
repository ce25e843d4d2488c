/*
 * Adds customers to a chat group. The constructor chooses one of two endpoints by group type and
 * sends the chat id and customer ids as request parameters. DeserializeResult reads status and msg
 * into a GroupAddPersonInvokeItemResult, which getOutPut returns.
 */
package com.syrenex.xuyuanchi.invokeitems;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAddPersonInvokeItem extends BaseHttpInvokeItem {

	public GroupAddPersonInvokeItemResult getOutPut() {
		return (GroupAddPersonInvokeItemResult) GetResultObject();
	}

	public GroupAddPersonInvokeItem(int group_type, String chat_id,
			String custids) {
		String url = null;
		// Type 1 uses Chat/addChatCusts; every other value, for example 0 or 2, goes to
		// SpecialChat/inviteChatCusts.
		if (group_type == 1) {
			url = new StringBuilder().append(APIConfiguration.getBaseUrl())
					.append("Chat/Chat/addChatCusts?")
					.append(APIConfiguration.getCustIdAndToken()).toString();
		} else {
			url = new StringBuilder().append(APIConfiguration.getBaseUrl())
					.append("Chat/SpecialChat/inviteChatCusts?")
					.append(APIConfiguration.getCustIdAndToken()).toString();
		}
		final HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chat_id);
		mRequestParams.put("custids", custids);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		final GroupAddPersonInvokeItemResult result = new GroupAddPersonInvokeItemResult();
		try {
			final JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * These fields hide the status and msg inherited from HttpInvokeResult, and DeserializeResult
	 * fills these ones, so read them through this type, for example via getOutPut.
	 */
	public class GroupAddPersonInvokeItemResult extends HttpInvokeResult {
		public int status;
		public String msg;
	}

}
