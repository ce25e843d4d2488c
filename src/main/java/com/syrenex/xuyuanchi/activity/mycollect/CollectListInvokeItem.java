/*
 * Requests one page of the current user's favorites and parses the JSON reply. The result holds
 * status, msg and one MyCollect for each element of the "data" array. getOutput returns that
 * result once the HTTP base class has run DeserializeResult.
 */
package com.syrenex.xuyuanchi.activity.mycollect;

import android.text.TextUtils;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListInvokeItem extends HttpInvokeItem{

	public CollectListInvokeItemResult getOutput(){
		return (CollectListInvokeItemResult) GetResultObject();
	}
	
	public CollectListInvokeItem(int pageIndex) {
		// Pages always hold 12 entries, and pageIndex is sent exactly as the caller gives it.
		String fullURI = APIConfiguration.getBaseUrl() + "Favorite/Favorite/myFavoriteList?pageIndex=" + pageIndex + "&pageSize=12&" + APIConfiguration.getCustIdAndToken();
		SetUrl(fullURI);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		CollectListInvokeItemResult result = new CollectListInvokeItemResult();
		// status and msg are set before "data" is read. If parsing fails partway through the
		// array, the entries already added stay in the list.
		try {
			JSONObject jobj = new JSONObject(responseBody);
			result.status = jobj.optInt("status");
			result.msg = jobj.optString("msg");
			JSONArray jsondata = jobj.getJSONArray("data");
			if(jsondata==null) return result;
			for (int i = 0; i < jsondata.length(); i++) {
				result.collect_list.add(deserializeMyCollect(jsondata.getJSONObject(i)));                    
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A missing key becomes 0 for int fields and an empty string for string fields, by the optInt
	 * and optString defaults. updatetime is not read here and stays null.
	 */
	private MyCollect deserializeMyCollect(JSONObject jobj){
		MyCollect myCollect = new MyCollect();
		
		myCollect.favoriteid = jobj.optInt("favoriteid");
		myCollect.targetid = jobj.optInt("targetid");
		myCollect.title = jobj.optString("title");
		myCollect.fcustid = jobj.optString("fcustid");
		myCollect.content = jobj.optString("content");
		myCollect.imgurl = jobj.optString("imgurl");
		myCollect.url = jobj.optString("url");		
		myCollect.createtime = jobj.optString("createtime");
		myCollect.moduleid = jobj.optInt("moduleid");
		myCollect.nickname = jobj.optString("nickname");
		myCollect.author = jobj.optString("author");
		// A createtime longer than 11 characters keeps only characters 0 through 10, so a
		// 15-character value loses its last four.
		if(!TextUtils.isEmpty(myCollect.createtime)&&myCollect.createtime.length()>11){
			myCollect.createtime = myCollect.createtime.substring(0, 11);
		}
		return myCollect;
	}
	
	public class CollectListInvokeItemResult {
		public int status;
		public String msg;
		/**
		 * Starts as an empty list, so callers get an empty list rather than null when "data" has
		 * no elements.
		 */
		public ArrayList<MyCollect> collect_list = new ArrayList<MyCollect>();
	}
}
