/*
 * Fetches the basic profile of one customer via getCustSimpleInfo and parses the data object with
 * QYXUserSerializer into the QYXUserEntity on the result.
 */
package com.syrenex.xuyuanchi.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.serializations.QYXUserSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetailInvokeItem extends HttpInvokeItem {
	public GetUserDetailInvokeItemResult getOutput() {
		return (GetUserDetailInvokeItemResult) GetResultObject();
	}

	public GetUserDetailInvokeItem(String show_cust_id) {
		String url = new StringBuilder().append(APIConfiguration.getBaseUrl())
				.append("Cust/Cust/getCustSimpleInfo?")
				.append("custid=").append(show_cust_id)
				.append("&")
				.append(APIConfiguration.getCustIdAndToken())
				.toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		final GetUserDetailInvokeItemResult result = new GetUserDetailInvokeItemResult();
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject dataJson = json.optJSONObject("data");
			// When data is absent or not an object, user stays null while status and msg are still
			// filled. A parse error is only logged, and the result is returned with whatever
			// fields were set before it.
			if(dataJson!=null){
				result.user= QYXUserSerializer.deserializeUser(dataJson);
			}
			
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class GetUserDetailInvokeItemResult {
		public int status;
		public String msg;
		public QYXUserEntity user;

	}

}
