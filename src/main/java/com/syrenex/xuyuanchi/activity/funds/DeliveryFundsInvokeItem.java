/*
 * Builds the request that pays an amount out of a chat's funds and parses the reply's status and
 * message. The chat id and amount are URL-encoded into the query string, followed by the shared
 * customer and token pair. DeserializeResult fills the result, and getOutPut returns it cast to
 * this file's type.
 */
package com.syrenex.xuyuanchi.activity.funds;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryFundsInvokeItem extends BaseHttpInvokeItem {

	@Override
	protected Object DeserializeResult(String resultString) {
		DeliveryFundsInvokeItemResult result = new DeliveryFundsInvokeItemResult();

		JSONObject obj = null;
		try {
			obj = new JSONObject(resultString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A JSON parse failure makes the result null. FundsHandle.deliveryFunds then reports -1
		// with the transport's failReason.
		if (obj == null) {
			result = null;
		} else {
			result.status = obj.optInt("status");
			result.msg = obj.optString("msg");
		}

		return result;
	}

	public DeliveryFundsInvokeItemResult getOutPut() {
		return (DeliveryFundsInvokeItemResult) GetResultObject();
	}

	public class DeliveryFundsInvokeItemResult extends HttpInvokeResult {

	}

	/**
	 * The amount is sent as given, so any formatting or validation must happen before this point.
	 */
	public DeliveryFundsInvokeItem(String chatid, String amount) {
		super();
		StringBuilder buffer = new StringBuilder(64);
		buffer.append(APIConfiguration.getBaseUrl());
		buffer.append("Chat/SpecialChat/contribut");
		buffer.append("?chatid=").append(encodeParam(chatid));
		buffer.append("&amount=").append(encodeParam(amount));
		buffer.append("&").append(APIConfiguration.getCustIdAndToken());

		SetUrl(buffer.toString());
	}

	/**
	 * Returns null for null input, and the input unchanged if UTF-8 encoding throws.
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
}
