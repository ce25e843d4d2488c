/*
 * Reports either a friend or a chat with free-text content and a spam type id. The type picks both
 * the endpoint and the name of the id parameter, and the reply yields only status and msg.
 */
package com.syrenex.xuyuanchi.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报好友或群聊
 */
public class ReportFriendsInvokItem extends HttpInvokeItem {
	public ReportFriendsInvokItemResult getOutput() {
		return (ReportFriendsInvokItemResult) GetResultObject();
	}

	/**
	 * to_cust_id holds a customer id when type is 1 and a chat id for any other type.
	 */
	public ReportFriendsInvokItem(String content,String to_cust_id,int spam_type_id,int type) {
		String url =null;
		// Type 1 builds Friend/friendReport?custid=...; any other value, for example 2, builds
		// Chat/chatReport?chatid=... with the same id. In both cases the content is passed through
		// encodeParams and the spam type is appended as a plain number.
		if(type==1){
			url = new StringBuilder().append(APIConfiguration.getBaseUrl())
					.append("Friend/Friend/friendReport?")
					.append("custid=").append(to_cust_id)
					.append("&content=").append(StringUtils.encodeParams(content))
					.append("&spamtype=").append(spam_type_id)
					.append("&")
					.append(APIConfiguration.getCustIdAndToken())
					.toString();
		}else{
			url = new StringBuilder().append(APIConfiguration.getBaseUrl())
					.append("Chat/Chat/chatReport?")
					.append("chatid=").append(to_cust_id)
					.append("&content=").append(StringUtils.encodeParams(content))
					.append("&spamtype=").append(spam_type_id)
					.append("&")
					.append(APIConfiguration.getCustIdAndToken())
					.toString();
		}

		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		final ReportFriendsInvokItemResult result = new ReportFriendsInvokItemResult();
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (final JSONException e) {
			e.printStackTrace();
			// A non-JSON body is logged and rethrown to the HTTP framework rather than returned as
			// an empty result.
			throw e;
		}
		return result;
	}

	public class ReportFriendsInvokItemResult {
		public int status;
		public String msg;
	}

}
