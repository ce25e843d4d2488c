/*
 * Sends a friend request with a note to another customer and reads back status and msg from the
 * reply.
 */
package com.syrenex.xuyuanchi.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加为好友
 */
public class ApplyAddFriendInvokItem extends HttpInvokeItem {
	public ApplyAddFriendInvokItemResult getOutput() {
		return (ApplyAddFriendInvokItemResult) GetResultObject();
	}

	public ApplyAddFriendInvokItem(String to_cust_id,String notes) {
		// Only the note goes through StringUtils.encodeParams; the target customer id is appended
		// as given.
		String url = new StringBuilder().append(APIConfiguration.getBaseUrl())
				.append("/Friend/Friend/addFriend?")
				.append("custid=").append(to_cust_id)
				.append("&notes=").append(StringUtils.encodeParams(notes))
				.append("&")
				.append(APIConfiguration.getCustIdAndToken())
				.toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		final ApplyAddFriendInvokItemResult result = new ApplyAddFriendInvokItemResult();
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (final JSONException e) {
			e.printStackTrace();
			// Rethrowing sends a non-JSON body out of DeserializeResult to the HTTP framework
			// instead of returning an empty result.
			throw e;
		}
		return result;
	}

	public class ApplyAddFriendInvokItemResult {
		public int status;
		public String msg;
	}

}
