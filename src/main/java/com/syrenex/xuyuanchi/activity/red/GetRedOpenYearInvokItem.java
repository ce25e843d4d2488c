/*
 * Requests the years in which the user has red packet records and parses the reply's data array
 * into a list of strings, which getOutput returns inside the result object.
 */
package com.syrenex.xuyuanchi.activity.red;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRedOpenYearInvokItem extends HttpInvokeItem {

	public GetRedOpenYearInvokItemResult getOutput() {
		return (GetRedOpenYearInvokItemResult) GetResultObject();
	}

	public GetRedOpenYearInvokItem() {
		String uri = APIConfiguration.getBaseUrl()
				+ "Purse/RedPackets/packetsOpenYear?" + APIConfiguration.getCustIdAndToken();
		SetUrl(uri);
	}

	@Override
	protected Object DeserializeResult(String jsonString) {
		GetRedOpenYearInvokItemResult result = new GetRedOpenYearInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");

			// A missing or non-array data leaves years empty rather than null, because the list is
			// created along with the result.
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			if (jsonArray != null) {
				int num = jsonArray.length();
				for (int i = 0; i < num; i++) {
					// optString turns each element into text, so a numeric element 12 is stored as
					// "12".
					result.years.add(jsonArray.optString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class GetRedOpenYearInvokItemResult extends HttpInvokeResult {
		public ArrayList<String> years = new ArrayList<String>();
	}
}
