/*
 * Builds a paged group search request and turns its JSON reply into a list of group entities read
 * through GroupListSerializer. The constructor fixes the whole query, DeserializeResult fills a
 * result object, and getOutput casts that object back to this result type.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;
import com.syrenex.xuyuanchi.serializations.GroupListSerializer;

import java.util.ArrayList;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupsInvokeItem extends BaseHttpInvokeItem{
	public class SearchGroupsInvokeItemResult extends HttpInvokeResult{
		public int status;
		public String msg;
		/**
		 * Starts empty, so a reply with no data array, or one that fails to parse, still gives
		 * callers an empty list instead of null.
		 */
		public ArrayList<GroupTalkEntity> groups=new ArrayList<GroupTalkEntity>();
	}
	public SearchGroupsInvokeItemResult getOutput(){
		return (SearchGroupsInvokeItemResult)GetResultObject();
	}
	/**
	 * 构造函数
	 * 
	 */
	public SearchGroupsInvokeItem(String searchKey,int pageIndex){
		// Uri.encode percent-escapes the key, so "a b" becomes "a%20b"; the page size is fixed at
		// 12 and the custid/token string comes last.
		String url=APIConfiguration.getBaseUrl()+"Chat/Chat/searchChat?searchKey="+Uri.encode(searchKey)+"&pageIndex="+pageIndex+"&pageSize=12&"+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String responseBody) {
		SearchGroupsInvokeItemResult result=new SearchGroupsInvokeItemResult();
		try {
			JSONObject jsonObject=new JSONObject(responseBody);
			result.status=jsonObject.optInt("status");
			result.msg=jsonObject.optString("msg");
			JSONArray array=jsonObject.optJSONArray("data");
			if(array!=null){
				result.groups=GroupListSerializer.deserializeGroups(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
