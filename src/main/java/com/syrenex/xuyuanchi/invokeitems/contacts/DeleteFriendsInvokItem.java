/*
 * Removes a customer from the friend list through a URL carrying the target id plus the caller's
 * id and token, and exposes the reply's status and msg.
 */
package com.syrenex.xuyuanchi.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *删除好友
 */
public class DeleteFriendsInvokItem extends HttpInvokeItem {
	public DeleteFriendsInvokItemResult getOutput() {
		return (DeleteFriendsInvokItemResult) GetResultObject();
	}

	public DeleteFriendsInvokItem(String to_cust_id) {
		String url = new StringBuilder().append(APIConfiguration.getBaseUrl())
				.append("/Friend/Friend/deleteFriend?")
				.append("custid=").append(to_cust_id)
				.append("&")
				.append(APIConfiguration.getCustIdAndToken())
				.toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		final DeleteFriendsInvokItemResult result = new DeleteFriendsInvokItemResult();
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (final JSONException e) {
			e.printStackTrace();
			// A body that is not JSON is logged and rethrown, so no result object is produced for
			// it. Missing status or msg keys still parse, as 0 and an empty string.
			throw e;
		}
		return result;
	}

	public class DeleteFriendsInvokItemResult {
		public int status;
		public String msg;
	}

}
