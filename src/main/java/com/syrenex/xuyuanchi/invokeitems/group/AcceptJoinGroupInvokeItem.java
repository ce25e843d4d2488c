package com.syrenex.xuyuanchi.invokeitems.group;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * type 1: a group's creator answers an application to join (accept 1 yes, 0 no). type 2: an
 * invited customer accepts an invitation to a group with a join fee, paying it with the pay
 * password; notice_id is then the invitation's contribution id.
 */
public class AcceptJoinGroupInvokeItem extends BaseHttpInvokeItem {
	public class AcceptJoinGroupInvokeItemResult extends HttpInvokeResult {
	}

	public AcceptJoinGroupInvokeItemResult getOutput() {
		return (AcceptJoinGroupInvokeItemResult) GetResultObject();
	}

	public AcceptJoinGroupInvokeItem(int type, String notice_id, int accept, String paypassword, String chatId,
			String invitecustid) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		String url;
		if (type == 1) {
			url = APIConfiguration.getBaseUrl() + "Chat/Chat/acceptJoinChat?";
			mRequestParams.put("noticeid", notice_id);
		} else {
			url = APIConfiguration.getBaseUrl() + "Chat/SpecialChat/acceptInvite?";
			mRequestParams.put("contributid", notice_id);
			mRequestParams.put("paypassword", paypassword);
			mRequestParams.put("chatid", chatId);
			mRequestParams.put("invitecustid", invitecustid);
		}
		mRequestParams.put("accept", accept + "");
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		AcceptJoinGroupInvokeItemResult result = new AcceptJoinGroupInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
