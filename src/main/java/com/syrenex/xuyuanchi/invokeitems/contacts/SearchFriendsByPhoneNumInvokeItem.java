/*
 * Searches customers by a user name, such as a phone number, and returns the matching users that
 * QYXUserSerializer parses from the data array, along with status and msg.
 */
package com.syrenex.xuyuanchi.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.serializations.QYXUserSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsByPhoneNumInvokeItem extends HttpInvokeItem {
	public SearchFriendsByPhoneNumInvokeItemResult getOutput() {
		return (SearchFriendsByPhoneNumInvokeItemResult) GetResultObject();
	}

	public SearchFriendsByPhoneNumInvokeItem(String phoneNum) {
		String url = new StringBuilder().append(APIConfiguration.getBaseUrl())
				.append("Cust/Cust/search?")
				.append("username=").append(StringUtils.encodeParams(phoneNum))
				.append("&")
				.append(APIConfiguration.getCustIdAndToken())
				.toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		final SearchFriendsByPhoneNumInvokeItemResult result = new SearchFriendsByPhoneNumInvokeItemResult();
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray dataJson = json.optJSONArray("data");
			// A reply with no data array leaves users null rather than empty. A data object in
			// place of an array also leaves it null, because optJSONArray returns null for other
			// types.
			if(dataJson!=null){
				result.users= QYXUserSerializer.deserializeUsers(dataJson);
			}
			
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class SearchFriendsByPhoneNumInvokeItemResult {
		public int status;
		public String msg;
		public long timeStamp;
		public ArrayList<QYXUserEntity> users;

	}

}
