/*
 * Builds the nearby-people search request from the coordinates and an optional sex filter, and
 * turns the JSON reply into a list of user entities. Each entry's distance and signature are kept
 * in the entity's idenum and realname fields, and NearbyPeopleAdapter reads them back from there
 * for display.
 */
package com.syrenex.xuyuanchi.activity.nearby;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearByPeopleInvokeItem extends BaseHttpInvokeItem{

	@Override
	public GetNearByPeopleInvokeItemResult getOutput() {
		return (GetNearByPeopleInvokeItemResult) GetResultObject();
	}
	
	public GetNearByPeopleInvokeItem(String longitude,String latitude , int sex) {
		String url = APIConfiguration.getBaseUrl()+"Nearby/Nearby/search?"+APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("longitude", longitude);
		mRequestParams.put("latitude", latitude);
		// A value of -1 leaves the sex parameter out of the request; any other value is sent as
		// text, for example 1 becomes "1".
		if(sex!=-1){
			mRequestParams.put("sex", ""+sex);
		}
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetNearByPeopleInvokeItemResult getNearByPeopleInvokeItemResult = new GetNearByPeopleInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (json == null){
			getNearByPeopleInvokeItemResult = null;
		} else {
			
			getNearByPeopleInvokeItemResult.status = json.optInt("status");
			getNearByPeopleInvokeItemResult.msg = json.optString("msg");
			if(getNearByPeopleInvokeItemResult.status==0){
				JSONArray jsonArray = json.optJSONArray("data");
				if(jsonArray!=null){
					int size = jsonArray.length();
					for(int i = 0 ; i < size ; i ++){
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						QYXUserEntity qyxUserEntity = desQYXUserEntity(jsonObject);
						getNearByPeopleInvokeItemResult.arrayList.add(qyxUserEntity);
					}
				}
				
			}
			
			
		}
		return getNearByPeopleInvokeItemResult;
	}
	/**
	 * 挤压出 用户数据
	 */
	private QYXUserEntity desQYXUserEntity(JSONObject jsonObject){
		// Reuses QYXUserEntity fields: geodistance goes into idenum and signature into realname.
		// The sex field reads as 0 when it is absent.
		QYXUserEntity qyxUserEntity = new QYXUserEntity();
		qyxUserEntity.nickname = jsonObject.optString("nickname");
		qyxUserEntity.idenum = jsonObject.optString("geodistance");
		qyxUserEntity.realname = jsonObject.optString("signature");
		qyxUserEntity.custid = jsonObject.optString("custid");
		qyxUserEntity.sex = jsonObject.optInt("sex");
		return qyxUserEntity;
	}
	public class GetNearByPeopleInvokeItemResult extends HttpInvokeResult{
		public ArrayList<QYXUserEntity> arrayList = new ArrayList<QYXUserEntity>();
		public int status;
		public String msg;
	}
}
