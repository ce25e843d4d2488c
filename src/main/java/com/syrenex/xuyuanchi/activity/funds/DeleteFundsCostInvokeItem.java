/*
 * Builds the request that deletes one fee turnover entry of a chat by its numeric id and parses
 * the reply's status and message. The constructor assembles the URL with a StringBuilder and hands
 * it to the base class. getOutPut returns what DeserializeResult produced.
 */
package com.syrenex.xuyuanchi.activity.funds;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFundsCostInvokeItem extends BaseHttpInvokeItem{

	@Override
	protected Object DeserializeResult(String resultString) {
		DeleteFundsCostInvokeItemResult result = new DeleteFundsCostInvokeItemResult();
		// Unlike the sibling items, parse failure still returns a non-null result with status and
		// msg left at their initial values. FundsHandle.deleteFundsCost then forwards those values
		// instead of -1.
		try {
			JSONObject dataObj=new JSONObject(resultString);
			result.status=dataObj.optInt("status");
			result.msg=dataObj.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public DeleteFundsCostInvokeItemResult getOutPut(){
		return (DeleteFundsCostInvokeItemResult) GetResultObject();
	}
	
	public class DeleteFundsCostInvokeItemResult extends HttpInvokeResult{
		
	}

	public DeleteFundsCostInvokeItem(int id,String chatid) {
		super();
		StringBuilder buffer=new StringBuilder(32);
		buffer.append(APIConfiguration.getBaseUrl());
		buffer.append("Chat/SpecialChat/delChatFeeTurnover");
		// The id is appended as a plain int. Only chatid needs encoding.
		buffer.append("?id=").append(id);
		buffer.append("&chatid=").append(encodeParam(chatid));
		buffer.append("&").append(APIConfiguration.getCustIdAndToken());
		SetUrl(buffer.toString());
	}

	/**
	 * Null stays null. The unencoded value is used when UTF-8 is unavailable.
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
