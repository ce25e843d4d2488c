/*
 * Builds the request that asks the nearby service to clear the signed-in user's stored location,
 * and reads the status and message from the JSON reply. The URL carries the customer id and token,
 * and no other parameters are set.
 */
package com.syrenex.xuyuanchi.activity.nearby;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清除位置
 *
 */
public class ClearLocationInvokeItem extends BaseHttpInvokeItem{

	@Override
	public ClearLocationInvokeItemResult getOutput() {
		return (ClearLocationInvokeItemResult) GetResultObject();
	}
	
	public ClearLocationInvokeItem() {
		String url = APIConfiguration.getBaseUrl()+"Nearby/Nearby/clearLocation?"+APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ClearLocationInvokeItemResult clearLocationInvokeItemResult = new ClearLocationInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (json == null){
			clearLocationInvokeItemResult = null;
		} else {
			clearLocationInvokeItemResult.status = json.optInt("status");
			clearLocationInvokeItemResult.msg = json.optString("msg");
		}
		return clearLocationInvokeItemResult;
	}

	public class ClearLocationInvokeItemResult extends HttpInvokeResult{
		public ArrayList<QYXUserEntity> arrayList = new ArrayList<QYXUserEntity>();
		public int status;
		public String msg;
	}
	
}
