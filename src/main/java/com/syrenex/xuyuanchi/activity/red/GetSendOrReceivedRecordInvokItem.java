/*
 * Fetches one page of the user's received or sent red packets for a year, along with summary
 * counts and a total amount. The constructor picks the endpoint from type and builds the URL.
 * DeserializeResult reads the summary from data and passes each element of myPacketsList to
 * desRedEntity, collecting the RedEntity objects in arrayList.
 */
package com.syrenex.xuyuanchi.activity.red;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSendOrReceivedRecordInvokItem extends HttpInvokeItem {

	public GetSendOrReceivedRecordInvokItemResult getOutput() {
		return (GetSendOrReceivedRecordInvokItemResult) GetResultObject();
	}

	public GetSendOrReceivedRecordInvokItem(int type, String year,
			int currentPage) {
		String uri;
		// Only type 1 selects the received list, and every other value, such as 0 or 2, selects
		// the sent list.
		if (type == 1) { // 收到的红包
			uri = APIConfiguration.getBaseUrl()
					+ "Purse/RedPackets/myPacketsList?year=" + year
					+ "&pageIndex=" + currentPage + "&pageSize=12&" +APIConfiguration.getCustIdAndToken();
		} else {
			uri = APIConfiguration.getBaseUrl()
					+ "Purse/RedPackets/mySendPacketsList?year=" + year
					+ "&pageIndex=" + currentPage + "&pageSize=12&" + APIConfiguration.getCustIdAndToken();
		}
		SetUrl(uri);
	}

	@Override
	protected Object DeserializeResult(String jsonString) {
		GetSendOrReceivedRecordInvokItemResult result = new GetSendOrReceivedRecordInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");

			JSONObject jsonObject2 = jsonObject.optJSONObject("data");
			// Without a data object the counts stay 0, the total stays null and arrayList stays
			// empty.
			if (jsonObject2 != null) {
				result.myPacketsLuckNum = jsonObject2
						.optInt("myPacketsLuckNum");
				result.myPacketsNum = jsonObject2.optInt("myPacketsNum");
				// The total amount is kept as text, and it is an empty string when the key is
				// absent.
				result.myPacketsTotalAmount = jsonObject2
						.optString("myPacketsTotalAmount");

				JSONArray jsonArray = jsonObject2.optJSONArray("myPacketsList");
				if (jsonArray != null && jsonArray.length() > 0) {
					int num = jsonArray.length();
					for (int i = 0; i < num; i++) {
						RedEntity itemRedEntity = desRedEntity(jsonArray
								.optJSONObject(i));
						result.arrayList.add(itemRedEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fields guarded by has() keep RedEntity's own initial values when their key is absent. The
	 * unguarded fields fall back to optInt's 0 or optString's empty string, so the two kinds of
	 * missing key give different results.
	 */
	private RedEntity desRedEntity(JSONObject jsonObject) {
		RedEntity mRedEntity = new RedEntity();
		mRedEntity.id = jsonObject.optInt("id");
		if (jsonObject.has("number")) {
			mRedEntity.number = jsonObject.optInt("number");
		}
		if (jsonObject.has("opennumber")) {
			mRedEntity.opennumber = jsonObject.optInt("opennumber");
		}
		mRedEntity.amount = jsonObject.optString("amount");
		mRedEntity.packetsid = jsonObject.optString("packetsid");
		mRedEntity.custid = jsonObject.optString("custid");
		if (jsonObject.has("fnickname")) {
			mRedEntity.fnickname = jsonObject.optString("fnickname");
		}
		mRedEntity.createtime = jsonObject.optString("createtime");
		if (jsonObject.has("fcustid")) {
			mRedEntity.fcustid = jsonObject.optString("fcustid");
		}
		if (jsonObject.has("isluck")) {
			mRedEntity.isluck = jsonObject.optInt("isluck");
		}
		mRedEntity.type = jsonObject.optInt("type");
		return mRedEntity;
	}

	public class GetSendOrReceivedRecordInvokItemResult extends
			HttpInvokeResult {
		public int myPacketsLuckNum;
		public int myPacketsNum;
		public String myPacketsTotalAmount;
		public ArrayList<RedEntity> arrayList = new ArrayList<RedEntity>();
	}
}
