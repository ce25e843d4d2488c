/*
 * Builds the request that records a fee turnover line for a chat and parses the reply's status and
 * message. The constructor encodes the string parameters into the query string, appends the shared
 * customer and token pair, and passes the URL to the base class. DeserializeResult runs on the
 * response text, and getOutPut returns the parsed result.
 */
package com.syrenex.xuyuanchi.activity.funds;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddChatFeeTurnoverInvokeItem extends BaseHttpInvokeItem{

	@Override
	protected Object DeserializeResult(String resultString) {
		AddChatFeeTurnoverInvokeItemResult result=new AddChatFeeTurnoverInvokeItemResult();
		
		JSONObject obj = null;
		try {
			obj = new JSONObject(resultString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Unparseable JSON gives a null result, which FundsHandle.addFunds reports as status -1
		// with an empty message.
		if(obj==null){
			result=null;
		}else{
			result.status=obj.optInt("status");
			result.msg=obj.optString("msg");
		}
		return result;
	}
	
	public AddChatFeeTurnoverInvokeItemResult getOutPut(){
		return (AddChatFeeTurnoverInvokeItemResult) GetResultObject();
	}
	
	public class AddChatFeeTurnoverInvokeItemResult extends HttpInvokeResult{
		
	}

	
	/**
	 * The amount is sent as text exactly as given, after URL encoding. direction goes into the
	 * query as a plain integer.
	 */
	public AddChatFeeTurnoverInvokeItem(String chatid, String custid,
			String amount, String content, int direction) {
		super();
		String url=APIConfiguration.getBaseUrl()+"Chat/SpecialChat/addChatFeeTurnover";
		url+="?chatid="+encodeParam(chatid);
		url+="&custid="+encodeParam(custid);
		url+="&amount="+encodeParam(amount);
		url+="&content="+encodeParam(content);
		url+="&direction="+direction;
		url+="&"+APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	/**
	 * Null passes through as null. The raw value is used if UTF-8 encoding is reported as
	 * unsupported.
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
