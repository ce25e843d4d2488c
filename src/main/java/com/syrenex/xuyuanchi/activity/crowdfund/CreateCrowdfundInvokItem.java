/*
 * Builds the GET request URL that creates a crowdfund for a chat, and parses the JSON reply into a
 * CreateCrowdfundInvokItemResult. The constructor sets the URL, DeserializeResult turns the
 * response body into the result object, and getOutput casts the stored result back to that type
 * for callers.
 */
package com.syrenex.xuyuanchi.activity.crowdfund;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建 众筹
 */
public class CreateCrowdfundInvokItem extends HttpInvokeItem {

	public CreateCrowdfundInvokItem(String chatid, String amount, String memo) {
		
		// The typed memo is encoded; the other parameters go in as given, followed by the current
		// custid and token.
		String url = APIConfiguration.getBaseUrl() + "/Purse/Crowdfund/createCrowdfund";
		url += "?amount=" + amount;
		url += "&chatid=" + chatid;
		url += "&memo=" + StringUtils.encodeParams(memo);
		url += "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		// status and msg are read with optInt and optString, so missing keys give 0 and an empty
		// string. fundid and amount are copied only when the data object holds them; otherwise
		// they stay null.
		CreateCrowdfundInvokItemResult mCreateTransferInvokItemResult = new CreateCrowdfundInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			mCreateTransferInvokItemResult.status = jsonObject.optInt("status");
			mCreateTransferInvokItemResult.msg = jsonObject.optString("msg");
			JSONObject jsonData = jsonObject.optJSONObject("data");
			if (jsonData != null) {
				if (jsonData.has("fundid")) {
					mCreateTransferInvokItemResult.crowdFundId = jsonData.optString("fundid");
				}
				if (jsonData.has("amount")) {
					mCreateTransferInvokItemResult.amount = jsonData.optString("amount");
				}
			}
		} catch (JSONException e) {
			// If the body is not valid JSON, the trace is printed and the result is still returned
			// with its fields left at their defaults.
			e.printStackTrace();
		}
		return mCreateTransferInvokItemResult;
	}
	
	public CreateCrowdfundInvokItemResult getOutput()
	{
		return (CreateCrowdfundInvokItemResult) GetResultObject();
	}
	
	
	public class CreateCrowdfundInvokItemResult {
		
		public String crowdFundId;
		public String amount;
		public int status;
		public String msg;
		
	}

}
