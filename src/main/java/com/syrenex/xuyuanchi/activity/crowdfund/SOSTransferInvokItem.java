/*
 * Builds the POST request for an SOS transfer and parses its reply into a status and message. Fund
 * id, amount and memo are URL-encoded into the query. The pay password goes into the request
 * parameters instead.
 */
package com.syrenex.xuyuanchi.activity.crowdfund;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SOSTransferInvokItem extends HttpInvokeItem {

	public class SOSTransferInvokItemResult {
		public int status;
		public String msg;

		public SOSTransferInvokItemResult() {
		}
	}

	public SOSTransferInvokItemResult getOutput() {
		return (SOSTransferInvokItemResult) GetResultObject();
	}

	public SOSTransferInvokItem(String fundid, String paypassword,
			String amount, String memo) {
		String uri = APIConfiguration.getBaseUrl()
				+ "Purse/Crowdfund/sosTransfer?" + "fundid=" + encode(fundid)
				+ "&amount=" + encode(amount) + "&memo="
				+ encode(memo) + "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(uri);
		// Putting the password in the request parameters keeps it out of the URL string built
		// above.
		GetRequestParams().put("paypassword", paypassword);
		SetMethod("POST");
	}

	private static String encode(String value) {
		// A null argument becomes the text "null" before encoding.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		SOSTransferInvokItemResult result = new SOSTransferInvokItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}
}
