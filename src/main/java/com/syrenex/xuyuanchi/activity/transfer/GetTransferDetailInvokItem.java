/*
 * Requests the details of one transfer record and parses the reply. The constructor puts the
 * URL-encoded turnover id and the shared customer id and token into the request URL.
 * DeserializeResult turns the JSON body into a result holding the status and a TransferEntity.
 * Callers read that result back through getOutput once the request has succeeded.
 */
package com.syrenex.xuyuanchi.activity.transfer;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetTransferDetailInvokItem extends HttpInvokeItem {

	public class GetTransferDetailInvokItemResult extends HttpInvokeResult {
		/**
		 * Starts as an empty entity, so a reply without a data object still yields a non-null
		 * entity with default fields.
		 */
		public TransferEntity transferEntity = new TransferEntity();
	}

	public GetTransferDetailInvokItemResult getOutput() {
		return (GetTransferDetailInvokItemResult) GetResultObject();
	}

	public GetTransferDetailInvokItem(String turnoverid) {
		String url = APIConfiguration.getBaseUrl()
				+ "Purse/Purse/turnoverDetail?turnoverid=" + encodeParam(turnoverid) + "&"
				+ APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	/**
	 * String.valueOf turns a null id into the text "null" before encoding; if UTF-8 is reported
	 * unsupported, the unencoded text is returned instead.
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
		GetTransferDetailInvokItemResult result = new GetTransferDetailInvokItemResult();
		// Malformed JSON is only logged, not rethrown, so the caller still receives this result
		// object, filled only as far as parsing got.
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			// A missing or non-object data value leaves the empty entity created with the result.
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				result.transferEntity = desTransferEntity(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Every field is read with an opt getter, so a missing key gives an empty string for text
	 * fields and 0 for numeric ones rather than an exception.
	 */
	private TransferEntity desTransferEntity(JSONObject json) {
		TransferEntity mTransferEntity = new TransferEntity();
		mTransferEntity.id = json.optInt("id");
		mTransferEntity.subject = json.optString("subject");
		mTransferEntity.amount = json.optString("amount");
		mTransferEntity.memo = json.optString("memo");
		mTransferEntity.createtime = json.optString("createtime");
		mTransferEntity.nickname = json.optString("nickname");
		mTransferEntity.mobile = json.optString("mobile");
		mTransferEntity.fnickname = json.optString("fnickname");
		mTransferEntity.fmobile = json.optString("fmobile");
		mTransferEntity.leftamount = json.optString("leftamount");
		mTransferEntity.turnoverid = json.optString("turnoverid");
		mTransferEntity.custid = json.optLong("custid");
		mTransferEntity.fcustid = json.optLong("fcustid");
		return mTransferEntity;
	}

}
