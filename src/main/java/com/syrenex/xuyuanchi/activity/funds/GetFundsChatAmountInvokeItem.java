/*
 * Requests a chat's total and remaining amounts and copies the fields of the reply's "data" object
 * onto the result. Unlike the revenue-list parser, text that fails to parse still returns a fresh
 * result, with its fields left untouched, rather than null.
 */
package com.syrenex.xuyuanchi.activity.funds;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取资金群、红包群总额
 * 
 * 
 */
public class GetFundsChatAmountInvokeItem extends BaseHttpInvokeItem {

	public GetFundsChatAmountInvokeItemResult getOutPut() {
		return (GetFundsChatAmountInvokeItemResult) this.GetResultObject();
	}

	public GetFundsChatAmountInvokeItem(String chatid) {
		String serverUrl = String
				.format("Chat/SpecialChat/getFundsChatAmount?chatid=%s&", chatid);
		String url = APIConfiguration.getBaseUrl() + serverUrl
				+ APIConfiguration.getCustIdAndToken();

		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) {

		GetFundsChatAmountInvokeItemResult resultObject = new GetFundsChatAmountInvokeItemResult();

		JSONObject object = null;
		try {

			object = new JSONObject(result);

			resultObject.status = object.optInt("status");

			resultObject.msg = object.optString("msg");
			// If "data" is absent or not an object, the data fields keep their Java defaults: null
			// strings and 0 ints.
			if (object.has("data")) {

				JSONObject data = object.optJSONObject("data");

				if (data != null) {
					// Inside "data", missing keys give "" and 0 instead. A caller can therefore
					// tell a missing data object (null strings) from missing keys (empty strings).
					resultObject.chatid = data.optString("chatid");
					
					resultObject.chatname = data.optString("chatname");
					
					resultObject.chattype = data.optInt("chattype");

					resultObject.custid = data.optString("custid");

					resultObject.amount = data.optString("amount");
					
					resultObject.leftAmount = data.optString("leftAmount");
					
					resultObject._isadmin = data.optInt("_isadmin");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultObject;
	}

	public class GetFundsChatAmountInvokeItemResult extends HttpInvokeResult {

		/**
		 * 群id
		 */
		public String	chatid;
		
		 /**
		  * 群名称
		  */

		public String	chatname;

		/**
		 * 群类型
		 */
		public int	    chattype;
		
		/**
		 * 群创建人
		 */
		public String	custid;

		/**
		 * 金额
		 */
		public String	amount;
		
		/**
		 * 剩余金额
		 */
		public String	leftAmount;
		
		/**
		 * 是否为管理员
		 */
		public int	    _isadmin;
	}

}
