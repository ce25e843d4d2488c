/*
 * Creates a group of the named customers. The constructor picks between two endpoints by whether
 * an amount is given and POSTs the name and ids. DeserializeResult reads the new group's id, name
 * and member counts from data.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import android.text.TextUtils;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a group of the customer and the comma-separated custIds; with an amount it is a funds
 * group whose members pay that amount to join. data is the new group.
 */
public class CreateGroupInvokeItem extends BaseHttpInvokeItem {
	public class CreateGroupResult extends HttpInvokeResult {
		public String chatId;
		public String name;
		public int cust_count;
		public int cust_max_count;
	}

	public CreateGroupResult getOutput() {
		return (CreateGroupResult) GetResultObject();
	}

	public CreateGroupInvokeItem(String name, String custIds, String amount) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatname", name);
		mRequestParams.put("custids", custIds);
		String url;
		// TextUtils.isEmpty is true for null or "", giving a plain group with no amount param. For
		// example, amount "10" selects the SpecialChat endpoint and sends amount=10.
		if (TextUtils.isEmpty(amount)) {
			url = APIConfiguration.getBaseUrl() + "Chat/Chat/createChat?";
		} else {
			url = APIConfiguration.getBaseUrl() + "Chat/SpecialChat/createChat?";
			mRequestParams.put("amount", amount);
		}
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		// Each endpoint ends in "?", so the id-and-token query follows directly.
		SetUrl(url + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		CreateGroupResult result = new CreateGroupResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			JSONObject data = jsonObject.optJSONObject("data");
			// Without a data object, chatId and name stay null and both counts stay 0.
			if (data != null) {
				result.chatId = data.optString("chatid");
				result.name = data.optString("chatname");
				result.cust_count = data.optInt("custnum");
				result.cust_max_count = data.optInt("maxcustnum");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
