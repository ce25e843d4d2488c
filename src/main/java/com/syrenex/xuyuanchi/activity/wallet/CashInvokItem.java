/*
 * Builds the withdrawal POST request. The amount goes URL-encoded into the query string along with
 * the customer id and token, and the pay password goes into the request params. DeserializeResult
 * turns the reply into a CashInvokItemResult, which getOutput returns once the base class has run
 * the request.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Redou的体现
 */
public class CashInvokItem extends HttpInvokeItem {

	public CashInvokItemResult getOutput() {
		return (CashInvokItemResult) this.GetResultObject();
	}

	public CashInvokItem(String amount,String paypassword) {
		String url = APIConfiguration.getBaseUrl() + "Purse/Purse/cash?amount=" + encodeParam(amount)
				+ "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
		GetRequestParams().put("paypassword", paypassword);
		SetMethod("POST");
	}

	/**
	 * UTF-8 encoding keeps characters such as spaces or "&" in the amount from breaking the query;
	 * for example, "1 0" becomes "1+0". If the encoding is reported as unsupported, the raw value
	 * is used.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	protected Object DeserializeResult(String json) throws Exception {
		CashInvokItemResult mItem = new CashInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(json);

			mItem.status = jsonObject.optInt("status");
			mItem.msg = jsonObject.optString("msg");

			jsonObject = jsonObject.optJSONObject("data");
			// The card and account fields are filled only when the data object is present;
			// otherwise they stay null.
			if (jsonObject != null) {
				mItem.cashid = jsonObject.optString("cashid");
				mItem.bankcard = jsonObject.optString("bankcard");
				mItem.accountname = jsonObject.optString("accountname");
				mItem.bankname = jsonObject.optString("bankname");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply is logged and then rethrown, so the failure reaches the caller
			// instead of an empty result.
			throw e;
		}

		return mItem;
	}

	public class CashInvokItemResult extends HttpInvokeResult {
		public String cashid;
		public String bankcard;
		public String accountname;
		public String bankname;
	}
}
