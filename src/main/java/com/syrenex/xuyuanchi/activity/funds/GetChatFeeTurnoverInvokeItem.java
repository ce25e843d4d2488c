/*
 * Fetches a chat's fee turnover records for one direction and turns the JSON reply into a result
 * with status, msg and a list of FundsOutEntity. The constructor builds the request URL,
 * DeserializeResult parses the body through desEntity, and getOutPut casts the base class's stored
 * result to the result type.
 */
package com.syrenex.xuyuanchi.activity.funds;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChatFeeTurnoverInvokeItem extends BaseHttpInvokeItem {
	public GetChatFeeTurnoverInvokeItemResult getOutPut() {
		return (GetChatFeeTurnoverInvokeItemResult) GetResultObject();
	}

	public GetChatFeeTurnoverInvokeItem(String chatid, int direction) {
		// chatid and direction go into the query string before the customer id and token
		// parameters.
		String url = APIConfiguration.getBaseUrl() + "Chat/SpecialChat/chatFeeTurnoverList?chatid=" + chatid + "&direction=" + direction
		        + "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	/**
	 * A body that is not a JSON object yields null; otherwise status and msg are read, and a
	 * missing or empty data array leaves an empty list.
	 */
	@Override protected Object DeserializeResult(String responseBody) {
		GetChatFeeTurnoverInvokeItemResult result = new GetChatFeeTurnoverInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray dataJson = json.optJSONArray("data");
			if (dataJson != null && dataJson.length() > 0) {
				for (int i = 0, size = dataJson.length(); i < size; i++) {
					result.arrayList.add(desEntity(dataJson.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json == null) {
			result = null;
		}
		return result;
	}

	/**
	 * Missing string keys become "" and a missing id becomes 0, since only opt getters are used.
	 */
	private FundsOutEntity desEntity(JSONObject json) {
		FundsOutEntity entity = new FundsOutEntity();
		entity.amount = json.optString("amount");
		entity.chatid = json.optString("chatid");
		entity.custid = json.optString("custid");
		entity.direction = json.optString("direction");
		entity.content = json.optString("content");
		entity.id = json.optInt("id");
		entity.createtime = json.optString("createtime");
		return entity;
	}

	public class GetChatFeeTurnoverInvokeItemResult extends HttpInvokeResult {
		/**
		 * Starts empty, so a reply without data still gives an empty list rather than null.
		 */
		public ArrayList<FundsOutEntity> arrayList = new ArrayList<FundsOutEntity>();

	}
}
