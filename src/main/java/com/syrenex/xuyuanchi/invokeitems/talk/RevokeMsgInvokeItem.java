/*
 * Asks the server to revoke one chat message, identified by chat, customer and message number. The
 * reply's status and message go into a shared HttpInvokeResult subtype.
 */
package com.syrenex.xuyuanchi.invokeitems.talk;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：撤回聊天消息
 */
public class RevokeMsgInvokeItem extends BaseHttpInvokeItem {

	public RevokeMsgInvokeItemResult getOutPut() {
		return (RevokeMsgInvokeItemResult) GetResultObject();
	}

	public class RevokeMsgInvokeItemResult extends HttpInvokeResult {
	}

	public RevokeMsgInvokeItem(String chat_id, String cust_id, String msg_no) {
		// The ids are concatenated without encoding, so they must contain no URL-reserved
		// characters.
		String url = APIConfiguration.getBaseUrl()
				+ "Chat/Chat/revokeMsg?chatid=" + chat_id
				+ "&custid=" + cust_id + "&msgno=" + msg_no + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String response) {
		RevokeMsgInvokeItemResult result = new RevokeMsgInvokeItemResult();
		try {
			JSONObject root = new JSONObject(response);
			result.status = root.optInt("status");
			result.msg = root.optString("msg");
		} catch (JSONException e) {
			// Parse errors are only printed. The result is still returned, with whatever fields
			// were set before the failure.
			e.printStackTrace();
		}

		return result;
	}
}
