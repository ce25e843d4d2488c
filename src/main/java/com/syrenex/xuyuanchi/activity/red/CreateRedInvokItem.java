/*
 * Builds a POST request that creates a red packet from an amount, count, type, blessing and pay
 * password, then parses the reply into status, message and the new packet's id. The constructor
 * fixes URL, body parameter and method, and DeserializeResult turns the response text into a
 * CreateRedInvokItemResult.
 */
package com.syrenex.xuyuanchi.activity.red;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRedInvokItem extends HttpInvokeItem {

	/**
	 * Casts the stored result object, so it throws ClassCastException if that object is not the
	 * one DeserializeResult built.
	 */
	public CreateRedInvokItemResult getOutput() {
		return (CreateRedInvokItemResult) GetResultObject();
	}

	public CreateRedInvokItem(String amount, String number, int type,
			String blessing, String paypassword) {
		String uri = APIConfiguration.getBaseUrl()
				+ "Purse/RedPackets/createPackets?amount="
				+ amount
				+ "&number="
				+ StringUtils.encodeParams(number)
				+ "&type="
				+ type
				+ "&blessing="
				+ StringUtils.encodeParams(blessing)
				+ "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(uri);
		// The pay password goes in the request parameters rather than in the query string built
		// above.
		GetRequestParams().put("paypassword", paypassword);
		SetMethod("POST");
	}

	@Override
	protected Object DeserializeResult(String jsonString) {
		CreateRedInvokItemResult result = new CreateRedInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			JSONObject jsonDataObj = jsonObject.optJSONObject("data");
			// packetsid stays null when data is missing or is not a JSON object.
			if (jsonDataObj != null) {
				result.packetsid = jsonDataObj.optString("packetsid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class CreateRedInvokItemResult extends HttpInvokeResult {
		public String packetsid;
	}
}
