/*
 * Builds the transfer request. The amount, payee id, memo and target total go URL-encoded into the
 * query string, together with the shared customer id and token. The payment password is sent as a
 * request parameter of the POST. The reply's status and message are parsed into a
 * TransferInvokItemResult, which callers read through getOutput.
 */
package com.syrenex.xuyuanchi.activity.transfer;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 转账接口请求
 * 
 */
public class TransferInvokItem extends HttpInvokeItem {

	public class TransferInvokItemResult {
		public int status;
		public String msg;
	}

	public TransferInvokItemResult getOutput() {
		return (TransferInvokItemResult) GetResultObject();
	}

	public TransferInvokItem(String custid,

	String amount, String targettotal, String paypassword, String memo) {

		String tail = "";
		
		    tail = "/Purse/Purse/transfer?amount=" + encodeParam(amount) + "&custid="
					+ encodeParam(custid)+"&memo="+encodeParam(memo)+"&targettotal="+encodeParam(targettotal);
		 
		
		String url = APIConfiguration.getBaseUrl() + tail + "&" + APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
		GetRequestParams().put("paypassword", paypassword);
		SetMethod("POST");
	}

	/**
	 * Null arguments are encoded as the text "null"; the unencoded text is used if UTF-8 is
	 * unavailable.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		TransferInvokItemResult result = new TransferInvokItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrows after logging, so unlike the detail request, DeserializeResult returns no
			// result for a malformed reply.
			throw e;
		}
		return result;
	}

}
