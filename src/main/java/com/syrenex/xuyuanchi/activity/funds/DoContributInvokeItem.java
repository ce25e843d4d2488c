/*
 * Builds the request that confirms a contribution to a chat's funds and parses the reply's status
 * and message. The contribution id goes in the query string, while the pay password is put into
 * the request parameters and the method is set to POST. getOutPut returns the result that
 * DeserializeResult built.
 */
package com.syrenex.xuyuanchi.activity.funds;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DoContributInvokeItem extends BaseHttpInvokeItem {

	@Override
	protected Object DeserializeResult(String resultString) {
		DoContributInvokeItemResult result=new DoContributInvokeItemResult();
		
		JSONObject obj=null;
		try {
			obj = new JSONObject(resultString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Even when parsing fails the result is returned non-null, with status and msg untouched.
		if(obj!=null){
			result.status=obj.optInt("status");
			result.msg=obj.optString("msg");
		}
		
		return result;
	}
	
	public DoContributInvokeItemResult getOutPut(){
		return (DoContributInvokeItemResult) GetResultObject();
	}
	
	public class DoContributInvokeItemResult extends HttpInvokeResult{
		
	}

	public DoContributInvokeItem(String contributid, String paypassword) {
		super();
		StringBuilder builder=new StringBuilder();
		builder.append(APIConfiguration.getBaseUrl());
		builder.append("Chat/SpecialChat/doContribut");
		
		builder.append("?contributid=").append(encodeParam(contributid));
		builder.append("&").append(APIConfiguration.getCustIdAndToken());
		SetUrl(builder.toString());
		// The password is placed in the request parameters rather than appended to the URL.
		GetRequestParams().put("paypassword", paypassword);
		// This is the only item in these files that switches the method to POST. The others set
		// only a URL.
		SetMethod("POST");
	}

	/**
	 * Null is returned as null. On an encoding error the value goes out unencoded.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
