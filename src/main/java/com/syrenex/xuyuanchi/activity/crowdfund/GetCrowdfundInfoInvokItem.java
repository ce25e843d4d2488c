/*
 * Describes the request for one crowdfund's details and turns the JSON reply into a flat result
 * object plus a list of contribution records. The constructor builds the full URL.
 * DeserializeResult overrides the base class hook to parse the body, and getOutput casts back what
 * it returned. Parsing uses opt* lookups throughout, so absent keys become empty strings or zero
 * rather than errors.
 */
package com.syrenex.xuyuanchi.activity.crowdfund;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 调用获取众筹详情
 * 
 */
public class GetCrowdfundInfoInvokItem extends HttpInvokeItem {

	/**
	 * Non-static inner class, so each instance belongs to an enclosing item; fields keep their
	 * defaults when the reply has no data object.
	 */
	public class GetCrowdfundInfoInvokItemResult{
		public int status;
		public String msg;
		public String custid;
		public String nickname;
		public String memo;
		public String fundamount;
		public String amount;
		public String chatid;
		public String createtime;
		public int fundid;
		public int sosstatus;
		public ArrayList<CFRecordEntity> arrayList;
		public GetCrowdfundInfoInvokItemResult(){
			// The list starts empty so callers can iterate it even when the reply carries no
			// records.
			arrayList = new ArrayList<CFRecordEntity>();
		}
	}
	
	public GetCrowdfundInfoInvokItemResult getOutput() {
		return (GetCrowdfundInfoInvokItemResult) GetResultObject();
	}

	public GetCrowdfundInfoInvokItem(String fundid) {
		// fundid is URL-encoded; the customer id and token fragment is appended after it as
		// returned.
		String uri = APIConfiguration.getBaseUrl()
				+ "Purse/Crowdfund/crowdfundInfo?fundid=" + encode(fundid) + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(uri);
	}

	private static String encode(String value) {
		// String.valueOf turns a null argument into the text "null" instead of throwing.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this raw-text fallback is
			// not expected to run.
			return text;
		}
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		GetCrowdfundInfoInvokItemResult result = new GetCrowdfundInfoInvokItemResult();
		// A malformed body is logged and the result is still returned. Callers then see status 0
		// and whatever fields were set before the error, not an exception.
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject jsonData = json.optJSONObject("data");
			if(jsonData != null){
				result.custid = jsonData.optString("custid");
				result.nickname = jsonData.optString("nickname");
				result.memo = jsonData.optString("memo");
				result.fundamount = jsonData.optString("fundamount");
				result.amount = jsonData.optString("amount");
				result.chatid = jsonData.optString("chatid");
				result.amount = jsonData.optString("amount");
				result.createtime = jsonData.optString("createtime");
				result.fundid = jsonData.optInt("fundid");
				result.sosstatus = jsonData.optInt("sosstatus");
				JSONArray jsonArray;
				int size = 0;
				// Records are added only when list exists, is an array and is non-empty; for
				// example, a three-element list yields three entries in the same order.
				if(jsonData.has("list")){
					jsonArray = jsonData.optJSONArray("list");
					if(jsonArray != null && jsonArray.length() > 0){
						size = jsonArray.length();
						for (int i = 0; i < size; i++) {
							result.arrayList.add(desCFRecordEntity(jsonArray.optJSONObject(i)));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Maps one record object; missing keys give 0 for the int fields and empty strings for the
	 * text fields.
	 */
	private CFRecordEntity desCFRecordEntity(JSONObject json){
		CFRecordEntity mCFRecordEntity = new CFRecordEntity();
		mCFRecordEntity.id = json.optInt("id");
		mCFRecordEntity.fundid = json.optInt("fundid");
		mCFRecordEntity.custid = json.optString("custid");
		mCFRecordEntity.amount = json.optString("amount");
		mCFRecordEntity.createtime = json.optString("createtime");
		mCFRecordEntity.nickname = json.optString("nickname");
		mCFRecordEntity.ismax = json.optInt("ismax");
		return mCFRecordEntity;
	}
}
