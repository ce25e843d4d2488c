/*
 * Builds the request for a single dynamic's detail and turns the JSON reply into a result that
 * holds at most one DynamicEntity. The constructor fixes the URL through SetUrl. DeserializeResult
 * overrides the base class hook and parses the reply text. getOutPut then casts whatever
 * GetResultObject holds to this result type.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicDetailInvokeItem extends BaseHttpInvokeItem {

	public class GetDynamicDetailInvokeItemResult extends HttpInvokeResult {
		/**
		 * This is a list even though the detail call adds at most one entry. It stays empty when
		 * the reply has no data object.
		 */
		public ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
	}

	public GetDynamicDetailInvokeItem(String dynamicid) {
		// The dynamic id is appended as given, followed by the customer id and token query string
		// from APIConfiguration.
		String url = (new StringBuilder(String.valueOf(APIConfiguration.getBaseUrl())))
				.append("Dynamic/Dynamic/getDynamicDetail?dynamicid=")
				.append(dynamicid).append("&").append(APIConfiguration.getCustIdAndToken()).toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String jsonString) {
		GetDynamicDetailInvokeItemResult result = new GetDynamicDetailInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Text that cannot be parsed yields a null result instead of a result with a default
		// status.
		if (json == null) {
			result = null;
		} else {
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				result.dynamics.add(DynamicSerializer
						.deserializeDynamicEntity(data));
			}
		}
		return result;
	}

	public GetDynamicDetailInvokeItemResult getOutPut() {
		return (GetDynamicDetailInvokeItemResult) GetResultObject();
	}
}
