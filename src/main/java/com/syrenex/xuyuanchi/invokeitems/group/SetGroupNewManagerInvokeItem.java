/*
 * Asks the server to make another customer the creator of a chat and reads back status and
 * message. The boolean picks between the SpecialChat and Chat endpoints. Both get the same chatid
 * and custid parameters, with the session's custid/token in the URL query.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGroupNewManagerInvokeItem extends  BaseHttpInvokeItem{ 
	public class SetGroupNewManagerInvokeItemResult extends HttpInvokeResult{
		public int status;
		public String msg;
	}
	public SetGroupNewManagerInvokeItemResult getOutput(){
		return (SetGroupNewManagerInvokeItemResult)GetResultObject();
	}

	public SetGroupNewManagerInvokeItem(String chatid, String custid ,boolean isFundsGroup){
		String url="";
		// True routes to Chat/SpecialChat/setChatCreator and false to Chat/Chat/setChatCreator;
		// nothing else differs between the two requests.
		if(isFundsGroup){
			url=APIConfiguration.getBaseUrl()+"Chat/SpecialChat/setChatCreator?"+ APIConfiguration.getCustIdAndToken();
		}else{
			url=APIConfiguration.getBaseUrl()+"Chat/Chat/setChatCreator?"+ APIConfiguration.getCustIdAndToken();
		}
		
		HashMap<String, String> mRequestParams=new HashMap<String, String>();
		mRequestParams.put("chatid", chatid);
		mRequestParams.put("custid", custid);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String responseBody) {
		SetGroupNewManagerInvokeItemResult result=new SetGroupNewManagerInvokeItemResult();
		try {
			JSONObject jsonObject=new JSONObject(responseBody);
			result.status=jsonObject.optInt("status");
			result.msg=jsonObject.optString("msg");
		} catch (JSONException e) {
			// A parse failure is printed and swallowed, leaving status 0 and msg null in the
			// returned object.
			e.printStackTrace();
		}
		return result;
	}

}
