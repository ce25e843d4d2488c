/*
 * Builds and reads the request that publishes a post. The constructor turns the text and any
 * uploaded files into an encoded query string. DeserializeResult parses the status and message
 * from the reply, which getOutput returns as a PublishResult.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.text.TextUtils;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishDynamicInvokeItem extends HttpInvokeItem{

	public PublishResult getOutput(){
		return (PublishResult)GetResultObject();
	}
	/**
	 * 
	 * @param content
	 * @param fileMessages
	 */
	public PublishDynamicInvokeItem(String content,
			ArrayList<FileMessage> fileMessages) { 
		String immtables = "";
		// Each file becomes a {fileid, filehash} object in a JSON array. With null or empty input,
		// or if building throws, files stays empty.
		if (fileMessages != null && fileMessages.size() > 0) {
			try {
				JSONObject picJson = null;
				JSONArray arr = new JSONArray();
				for (FileMessage fileMessage : fileMessages) {
					picJson = new JSONObject();
					picJson.put("fileid", fileMessage.fileid);
					picJson.put("filehash", fileMessage.filehash);
					arr.put(picJson);
				};
				
				if(arr!=null&&arr.length()>0){
					immtables = arr.toString();
				}
				
				immtables = arr.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		// Only non-empty values are URL-encoded; empty ones are still sent as empty parameters.
		if(!TextUtils.isEmpty(immtables)) {
			immtables = StringUtils.encodeParams(immtables);
		}
		
		if(!TextUtils.isEmpty(content)) {
			content = StringUtils.encodeParams(content);
		}
		
		// Visibility is always sent as 2, with the user's id and token last.
		String uri = APIConfiguration.getBaseUrl() + "Dynamic/Dynamic/addDynamic?"+"content="+content+"&files="+immtables+"&visible=2&"+APIConfiguration.getCustIdAndToken();
		SetUrl(uri.trim());	
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		PublishResult result = new PublishResult();
		JSONObject json = null;

		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An unparseable body yields a null result instead of one with default status.
		if (json == null) {
			result = null;
		} else {
			result.status = (json.optInt("status"));
			result.msg = (json.optString("msg"));
		}

		return result;
	}
	
	public class PublishResult extends HttpInvokeResult{//发表动态
		
	}
}
