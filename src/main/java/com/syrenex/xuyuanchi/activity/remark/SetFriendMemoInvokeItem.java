/*
 * Builds the request that saves a friend's remark name, phone number and memo, and parses only the
 * reply's status and msg.
 */
package com.syrenex.xuyuanchi.activity.remark;

import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置好友备注、昵称、电话号码
 */
public class SetFriendMemoInvokeItem extends BaseHttpInvokeItem {

	public SetFriendMemoInvokeItemResult getOutPut() {
		return (SetFriendMemoInvokeItemResult) this.GetResultObject();
	}

	public class SetFriendMemoInvokeItemResult extends HttpInvokeResult {

	}

	public SetFriendMemoInvokeItem(String custId, String nickname,
			String phonenumber, String memo) {
		StringBuilder url = new StringBuilder(String.valueOf(APIConfiguration.getBaseUrl()));
		url.append("Friend/Friend/setFriendMemo?");
		url.append("custid=" + custId + "&");
		// The nickname is always encoded. A null phone number or memo is appended as the text
		// null, because concatenating a null reference in Java yields "null".
		url.append("_nickname=" + StringUtils.encodeParams(nickname) + "&");
		url.append("phonenumber=" + (phonenumber == null ? null : StringUtils.encodeParams(phonenumber)) + "&");
		url.append("memo=" + (memo == null ? null : StringUtils.encodeParams(memo)) + "&");
		// Each earlier parameter ends with "&", so the custid/token query from APIConfiguration
		// can be appended last.
		url.append(APIConfiguration.getCustIdAndToken());
		SetUrl(url.toString());
	}

	@Override
	protected Object DeserializeResult(String response_text) {
		SetFriendMemoInvokeItemResult mSetFriendMemoInvokeItemResult = new SetFriendMemoInvokeItemResult();
		JSONObject responseJson = null;
		try {
			// Invalid JSON leaves responseJson null and makes the method return null, which
			// RemarkHandle reports as -1.
			responseJson = new JSONObject(response_text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (responseJson == null) {
			mSetFriendMemoInvokeItemResult = null;
		} else {
			// Missing keys give status 0 and an empty msg through optInt and optString.
			mSetFriendMemoInvokeItemResult.status = responseJson
					.optInt("status");
			mSetFriendMemoInvokeItemResult.msg = responseJson
					.optString("msg");
		}

		return mSetFriendMemoInvokeItemResult;
	}
}
