/*
 * Sends a chat's open flag to the server and reads back a status and message. The constructor puts
 * chatid and isopen in the request parameters and custid/token in the URL query. DeserializeResult
 * uses optInt and optString, so missing keys give 0 and an empty string.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetChatOpenInvokeItem extends BaseHttpInvokeItem{
	public class SetChatOpenInvokeItemResult extends HttpInvokeResult{
		public int status;
		public String msg;

	}
	public SetChatOpenInvokeItemResult getOutput(){
		return (SetChatOpenInvokeItemResult)GetResultObject();
	}
	public SetChatOpenInvokeItem(String chatid,int isopen){
		String url=APIConfiguration.getBaseUrl()+"Chat/Chat/setChatOpen?"+ APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams=new HashMap<String, String>();
		mRequestParams.put("chatid", chatid);
		// The int is sent as text, e.g. 1 becomes "1".
		mRequestParams.put("isopen", isopen+"");
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(false);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		SetChatOpenInvokeItemResult result=new SetChatOpenInvokeItemResult();
		try {
			JSONObject jsonObject=new JSONObject(responseBody);
			result.status=jsonObject.optInt("status");
			result.msg=jsonObject.optString("msg");
		} catch (JSONException e) {
			// Malformed JSON is only printed; the result still comes back with status 0 and msg
			// null.
			e.printStackTrace();
		}
		return result;
	}


}
