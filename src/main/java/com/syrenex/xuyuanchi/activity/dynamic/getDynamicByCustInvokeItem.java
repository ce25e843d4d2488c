/*
 * Builds the request for one page of a customer's dynamic entries and parses the JSON reply into a
 * result holding the entries and the background file hash and id. The constructor puts the page
 * index, a fixed page size, the encoded custid and the shared customer and token pair into the
 * query string. The base class later hands the response text to DeserializeResult, and getOutPut
 * casts the stored result back to this file's result type.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getDynamicByCustInvokeItem extends BaseHttpInvokeItem{

	@Override
	protected Object DeserializeResult(String resultString) {
		getDynamicByCustInvokeItemResult result=new getDynamicByCustInvokeItemResult();
		
		JSONObject obj=null;
		try {
			obj = new JSONObject(resultString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A reply that is not valid JSON yields a null result, so callers of getOutPut must check
		// for null.
		if(obj==null){
			result=null;
		}else{
			result.status=obj.optInt("status");
			result.msg=obj.optString("msg");
			JSONObject dataObj=obj.optJSONObject("data");
			if(dataObj!=null){
				JSONObject dynamicsetting=dataObj.optJSONObject("dynamicsetting");
				if(dynamicsetting!=null){
					result.dynamicBgFileHash=dynamicsetting.optString("bgfilehash");
					result.dynamicBgFileId=dynamicsetting.optString("bgfileid");
				}
			}
			
			// dynamics stays null when "data" is absent, has no "list" key, or "list" is not an
			// array.
			if(dataObj!=null&&dataObj.has("list")){
				JSONArray dynamicobjs=dataObj.optJSONArray("list");
				if(dynamicobjs!=null){
					result.dynamics=DynamicSerializer.deserializeDynamicEntitys(dynamicobjs);
				}
			}
			
		}
		
		return result;
	}
	
	public getDynamicByCustInvokeItemResult getOutPut(){
		return (getDynamicByCustInvokeItemResult) GetResultObject();
	}
	
	public class getDynamicByCustInvokeItemResult extends HttpInvokeResult{
		public ArrayList<DynamicEntity> dynamics;	
		public String dynamicBgFileHash;
		public String dynamicBgFileId;
		
	}
	
	public getDynamicByCustInvokeItem(int pageIndex,String custid) {
		super();
		String url=APIConfiguration.getBaseUrl()+"Dynamic/Dynamic/getDynamicByCust";
		url+="?pageIndex="+pageIndex;
		// The page size is fixed at 12, so pageIndex steps through the list in blocks of 12.
		url+="&pageSize=12";
		url+="&custid="+encodeParam(custid);
		url+="&"+APIConfiguration.getCustIdAndToken();
		
		SetUrl(url);
	}

	/**
	 * Null input returns null, which string concatenation turns into the text "null". If the UTF-8
	 * lookup throws, the raw value is returned unencoded.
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
