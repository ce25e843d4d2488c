/*
 * Requests one page of dynamics, twelve per page, and parses the reply into a list built by
 * DynamicSerializer. The constructor sets the URL. DeserializeResult fills status, msg and the
 * list. getOutPut casts GetResultObject to GetDynamicsResult.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicsInvokeItem extends BaseHttpInvokeItem {
	public class GetDynamicsResult extends HttpInvokeResult {
		/**
		 * Unlike the other results, this list has no initializer, so it stays null when the reply
		 * has no data array.
		 */
		public ArrayList<DynamicEntity> dynamics;
	}

	public GetDynamicsInvokeItem(int page) {
		String url = (new StringBuilder(
				String.valueOf(APIConfiguration.getBaseUrl())))
				.append("Dynamic/Dynamic/getDynamicList?pageIndex=")
				.append(page).append("&pageSize=12&")
				.append(APIConfiguration.getCustIdAndToken()).toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String jsonString) {
		GetDynamicsResult result = new GetDynamicsResult();
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Invalid JSON gives a null result instead of a result with default fields.
		if (json == null) {
			result = null;
		} else {
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray data = json.optJSONArray("data");
			if (data != null) {
				result.dynamics = DynamicSerializer
						.deserializeDynamicEntitys(data);
			}
		}
		return result;
	}

	public GetDynamicsResult getOutPut() {
		return (GetDynamicsResult) GetResultObject();
	}

}
