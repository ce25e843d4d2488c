/*
 * Builds the request that fetches a friend's remark data for one custid, and parses its JSON reply
 * into a result holding status, msg and a QYXUserEntity. RemarkHandle queues it and reads
 * getOutPut once the request succeeds.
 */
package com.syrenex.xuyuanchi.activity.remark;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取好友的备注、昵称、电话号码
 */
public class GetFriendMemoInvokeItem extends BaseHttpInvokeItem {

	public GetFriendMemoInvokeItemResult getOutPut() {
		return (GetFriendMemoInvokeItemResult) this.GetResultObject();
	}

	public class GetFriendMemoInvokeItemResult extends HttpInvokeResult {
		/**
		 * Starts as an empty entity, so it is non-null even when the reply has no data object.
		 */
		public QYXUserEntity qyxUserEntity = new QYXUserEntity();
	}

	public GetFriendMemoInvokeItem(String custId) {
		StringBuilder url = new StringBuilder(String.valueOf(APIConfiguration.getBaseUrl()));
		url.append("Friend/Friend/getFriendMemo?");
		url.append("custid=" + custId + "&");
		url.append(APIConfiguration.getCustIdAndToken());
		SetUrl(url.toString());
	}

	@Override
	protected Object DeserializeResult(String response_text) {
		GetFriendMemoInvokeItemResult mResult = new GetFriendMemoInvokeItemResult();
		JSONObject responseJson = null;
		try {
			// Unparseable text leaves responseJson null, and the method then returns null instead
			// of a result; RemarkHandle turns that into status -1.
			responseJson = new JSONObject(response_text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (responseJson == null) {
			mResult = null;
		} else {
			// optInt and optString yield 0 and an empty string when a key is missing.
			mResult.status = responseJson.optInt("status");
			mResult.msg = responseJson.optString("msg");
			JSONObject jo = responseJson.optJSONObject("data");
			if (jo != null) {
				mResult.qyxUserEntity = desQYXUserEntity(jo);// 代表好友数据
			}
		}

		return mResult;
	}

	/**
	 * 解析好友的备注信息
	 * 
	 * @param jo
	 */
	private QYXUserEntity desQYXUserEntity(JSONObject jo) {
		QYXUserEntity mQYXUserEntity = new QYXUserEntity();
		mQYXUserEntity.custid = jo.optString("custid");
		// The reply's nickname field is stored as the remark name.
		mQYXUserEntity.remarkname = jo.optString("nickname");
		mQYXUserEntity.remarkPhonenumber = jo.optString("phonenumber");
		mQYXUserEntity.remarkMemo = jo.optString("memo");
		return mQYXUserEntity;
	}

}
