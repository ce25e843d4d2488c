/*
 * Builds the request for the wallet balance endpoint, with the customer id and token appended, and
 * turns its JSON reply into a BalanceRedInvokItemResult. Callers read the parsed result through
 * getOutput after the base HttpInvokeItem has run the request and called DeserializeResult.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取赤豆余额
 */
public class BalanceRedInvokItem extends HttpInvokeItem {

	public class BalanceRedInvokItemResult extends HttpInvokeResult {
		public String balance;
		public int _haspaypassword; //1 有支付密码 0无支付密码
	}

	public BalanceRedInvokItemResult getOutput() {
		return (BalanceRedInvokItemResult) this.GetResultObject();
	}

	public BalanceRedInvokItem() {
		String url = APIConfiguration.getBaseUrl() + "Purse/Purse/purse?" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String json) {
		BalanceRedInvokItemResult mItem = new BalanceRedInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(json);
			mItem.status = jsonObject.optInt("status");
			mItem.msg = jsonObject.optString("msg");
			// Status and msg come from the top level, but balance and the pay-password flag come
			// only from the nested data object, so they stay null and 0 when data is absent.
			jsonObject = jsonObject.optJSONObject("data");
			if (jsonObject != null) {
				mItem.balance = jsonObject.optString("amount");
				mItem._haspaypassword = jsonObject.optInt("_haspaypassword");
			}
		} catch (JSONException e) {
			// A malformed reply is only logged, and the partly filled result is still returned.
			e.printStackTrace();
		}
		return mItem;
	}

}
