/*
 * Updates one chat setting, chosen by type, and reads back status and message. Type 1 sets the
 * chat name, 2 the caller's nickname in the chat, and 3 the introduction. The same type value
 * picks both the endpoint and the parameter key that carries the text, so the two if-chains must
 * change together.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupInfoInvokeItem extends  HttpInvokeItem{
	/**
	 * Unlike the group items that extend BaseHttpInvokeItem, this result extends no base class and
	 * is a plain inner object.
	 */
	public class UpdateGroupInfoInvokeItemResult{
		public int status;
		public String msg;
		public long timeStamp;
	}
	public UpdateGroupInfoInvokeItemResult getOutput(){
		return (UpdateGroupInfoInvokeItemResult)GetResultObject();
	}
	/**
	 * 1:更新群名称
	 * 2:更新本人群呢称
	 * 3：更新群公告
	 * @param chatid
	 * @param name
	 */
	public UpdateGroupInfoInvokeItem(String chatid,String name,int type){
		String url="";
		if(type==1){
			url=APIConfiguration.getBaseUrl()+"Chat/Chat/setChatName?"+ APIConfiguration.getCustIdAndToken();
		}else if(type==2){
			url=APIConfiguration.getBaseUrl()+"Chat/Chat/setNickname?"+APIConfiguration.getCustIdAndToken();
		}else if(type==3){
			url=APIConfiguration.getBaseUrl()+"Chat/Chat/setChatIntroduce?"+ APIConfiguration.getCustIdAndToken();
		}
		HashMap<String, String> mRequestParams=new HashMap<String, String>();
		mRequestParams.put("chatid", chatid);
		// Example: type 2 with name "abc" sends chatid plus nickname=abc to Chat/Chat/setNickname.
		if(type==1){		
			mRequestParams.put("chatname", name);
		}else if(type==2){
			mRequestParams.put("nickname", name);
		}else if(type==3){
			mRequestParams.put("introduce", name);
		}
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String responseBody) {
		UpdateGroupInfoInvokeItemResult result=new UpdateGroupInfoInvokeItemResult();
		try {
			JSONObject jsonObject=new JSONObject(responseBody);
			result.status=jsonObject.optInt("status");
			result.msg=jsonObject.optString("msg");
		} catch (JSONException e) {
			// A malformed reply is printed only; status stays 0 and msg null.
			e.printStackTrace();
		}
		return result;
	}

}
