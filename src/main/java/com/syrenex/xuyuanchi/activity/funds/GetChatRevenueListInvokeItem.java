/*
 * Builds the request URL for a chat's revenue list and parses the JSON reply into a result holding
 * status, msg and a list of FundsInEntity records. Each record can carry its own list of
 * FundsInDetailEntity items. Parsing runs from the top object to the "data" array, through
 * desEntity for each element, then desFundsInDetailEntity for each "detailList" element. getOutPut
 * casts whatever the inherited GetResultObject holds to this file's result type.
 */
package com.syrenex.xuyuanchi.activity.funds;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取资金明细
 */
public class GetChatRevenueListInvokeItem extends BaseHttpInvokeItem{

	public GetChatRevenueListInvokeItemResult getOutPut()
	{
		// A null stored result passes through the cast as null; an object of another type throws
		// ClassCastException.
		return (GetChatRevenueListInvokeItemResult)this.GetResultObject();
	}
	
	public GetChatRevenueListInvokeItem(String chatid)
	{
		
		// The chat id is inserted as given, e.g. "42" gives
		// "Chat/SpecialChat/revenueList?chatid=42&". The trailing "&" lets the cust id and token
		// string be appended directly after it.
		String serverUrl = String.format("Chat/SpecialChat/revenueList?chatid=%s&", chatid);
		String url = APIConfiguration.getBaseUrl() +serverUrl+ APIConfiguration.getCustIdAndToken();
		
		this.SetUrl(url);
		
	}

	@Override
	protected Object DeserializeResult(String result) {
		
		GetChatRevenueListInvokeItemResult resultObject = new GetChatRevenueListInvokeItemResult();
		
		JSONObject object = null;
		try {

			// Only this line can throw JSONException, because the opt calls below return defaults
			// instead of throwing. Text that is not a JSON object leaves object null.
			object = new JSONObject(result);

			resultObject.status = object.optInt("status");

			resultObject.msg = object.optString("msg");

			JSONArray data = object.optJSONArray("data");

			// A missing or empty "data" array leaves arrayList empty but not null.
			if (data != null && data.length() > 0) {
				int len = data.length();

				for (int i = 0; i < len; i++) {

					JSONObject entity = data.optJSONObject(i);

					resultObject.arrayList.add(desEntity(entity));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is reached with a null object only when the reply text failed to parse, so callers
		// get null rather than a half-filled result.
		if(object==null){
			resultObject=null;
		}
		return resultObject;
	}
	
	/**
	 * Missing string keys become "" and a missing contributid becomes 0 through the opt defaults.
	 */
	private FundsInEntity desEntity(JSONObject object) {

		FundsInEntity entity = new FundsInEntity();

		entity.amount = object.optString("amount");

		entity.totalamount = object.optString("totalamount");

		entity.chatid = object.optString("chatid");

		entity.custid = object.optString("custid");

		entity.contributid = object.optInt("contributid");
		
		entity.createtime = object.optString("createtime");
		
		// Without "detailList", or with an empty one, the entity keeps an empty detail list.
		// Otherwise items are appended in the server's order.
		if (object.has("detailList")) {

			JSONArray detailList = object.optJSONArray("detailList");

			if (detailList != null && detailList.length() > 0) {

				int count = detailList.length();

				for (int i = 0; i < count; i++) {

					JSONObject fundsIn_Detail_Object = detailList
							.optJSONObject(i);

					entity.arrayList
							.add(desFundsInDetailEntity(fundsIn_Detail_Object));

				}
			}
		}

		return entity;
	}
	
	private FundsInDetailEntity desFundsInDetailEntity(JSONObject object) {

		FundsInDetailEntity entity = new FundsInDetailEntity();

		entity.nickname = object.optString("nickname");

		entity.custid = object.optString("custid");

		entity.chatid = object.optString("chatid");

		entity.amount = object.optString("amount");

		entity.status = object.optInt("status");

		entity.contributid = object.optInt("contributid");

		entity.createtime = object.optString("createtime");
		
		entity.updatetime = object.optString("updatetime");

		return entity;
	}
	
	/**
	 * This is an inner, non-static class, so each instance is tied to the enclosing invoke item
	 * that created it.
	 */
	public class GetChatRevenueListInvokeItemResult extends HttpInvokeResult{
		
		/**
		 * It is created eagerly so the parser can add to it without null checks.
		 */
		public ArrayList<FundsInEntity>	arrayList	= new ArrayList<FundsInEntity>();

	}

}
