/*
 * Fetches the signed-in customer's profile and turns the JSON reply into a result holding status,
 * message and a user entity. The constructor fixes the URL from the base URL plus the customer id
 * and token. The base class later hands the response to DeserializeResult, and getOutput casts
 * whatever object that stored.
 */
package com.syrenex.xuyuanchi.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.serializations.QYXUserSerializer;

import org.json.JSONObject;

/**
 * 功能：获取用户信息
 */
public class GetPersonInfoInvokeItem extends HttpInvokeItem {

	public GetPersonInfoInvokeItemResult getOutput() {
		return (GetPersonInfoInvokeItemResult)GetResultObject();
	}

	public class GetPersonInfoInvokeItemResult {
		public int status;
		public String msg;
		/**
		 * Pre-filled so callers get an empty entity, not null, when the reply has no "data"
		 * object.
		 */
		public QYXUserEntity user = new QYXUserEntity();
	}

	public GetPersonInfoInvokeItem() {
		String url;
		url = APIConfiguration.getBaseUrl() + "Cust/Cust/getCustInfo?"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String response) throws Exception {
		GetPersonInfoInvokeItemResult result = new GetPersonInfoInvokeItemResult();
		try {
			JSONObject root = new JSONObject(response);
			result.status = root.optInt("status");
			result.msg = root.optString("msg");
			// optJSONObject yields null when "data" is absent or not an object, and the user is
			// then left as the empty entity.
			JSONObject jsonData = root.optJSONObject("data");
			if (jsonData != null)
				result.user = QYXUserSerializer.deserializeUser(jsonData);
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
}
