/*
 * Sends a pick request for a red packet id and parses the reply into one ReceiveRedEntity, shaped
 * like the open request's. pickAmount and isOpened come from data, the packet details from
 * redPacketsInfo, and one RedRecordEntity from each packetsOpenList entry. The constructor sets
 * only the URL, and DeserializeResult builds the PickRedInvokItemResult that getOutput returns.
 */
package com.syrenex.xuyuanchi.activity.red;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickRedInvokItem extends HttpInvokeItem {

	/**
	 * The cast assumes the stored result is the PickRedInvokItemResult built by DeserializeResult,
	 * and any other type would throw ClassCastException.
	 */
	public PickRedInvokItemResult getOutput() {
		return (PickRedInvokItemResult) GetResultObject();
	}

	public PickRedInvokItem(String packetsid) {
		String uri = APIConfiguration.getBaseUrl()
				+ "Purse/RedPackets/pickPackets?packetsid=" + packetsid + "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(uri);
	}

	@Override
	protected Object DeserializeResult(String jsonString) {
		PickRedInvokItemResult result = new PickRedInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");

			JSONObject jsonObject2 = jsonObject.optJSONObject("data");
			// A reply without data leaves the entity at its defaults, while status and msg are
			// still set.
			if (jsonObject2 != null) {
				result.mReceiveRedEntity.pickAmount = jsonObject2.optString("pickAmount");
				// isOpened defaults to 0 when the key is absent.
				result.mReceiveRedEntity.isOpened = jsonObject2.optInt("isOpened");

				JSONObject redPacketsInfoJson = jsonObject2.optJSONObject("redPacketsInfo");
				// When redPacketsInfo is missing, the packet details stay at their defaults, but
				// pickAmount and isOpened have already been set.
				if (redPacketsInfoJson != null) {
					result.mReceiveRedEntity.custId = redPacketsInfoJson.optString("custid");
					result.mReceiveRedEntity.chatid = redPacketsInfoJson.optLong("chatid");
					result.mReceiveRedEntity.tcustId = redPacketsInfoJson.optLong("tcustid");
					result.mReceiveRedEntity.nickName = redPacketsInfoJson.optString("nickname");
					result.mReceiveRedEntity.blessing = redPacketsInfoJson.optString("blessing");
					result.mReceiveRedEntity.amount = redPacketsInfoJson.optString("amount");
					result.mReceiveRedEntity.packetsid = redPacketsInfoJson.optString("packetsid");
					result.mReceiveRedEntity.number = redPacketsInfoJson.optInt("number");
					result.mReceiveRedEntity.opennumber = redPacketsInfoJson.optInt("opennumber");
					result.mReceiveRedEntity.leftPacketsNum = redPacketsInfoJson.optInt("leftnum");
					result.mReceiveRedEntity.expired = redPacketsInfoJson.optInt("expired");
					result.mReceiveRedEntity.spendtime = redPacketsInfoJson.optLong("spendtime");
					// type and createtime are read here, which the open request does not do.
					result.mReceiveRedEntity.type = redPacketsInfoJson.optInt("type");
					result.mReceiveRedEntity.createtime = redPacketsInfoJson.optString("createtime");
					result.mReceiveRedEntity.openamount = redPacketsInfoJson.optString("openamount");
				}

				// 领取红包记录
				JSONArray jsonArray = jsonObject2.optJSONArray("packetsOpenList");
				// A missing or empty list leaves the entity's list as it was constructed.
				if (jsonArray != null && jsonArray.length() > 0) {
					int num = jsonArray.length();
					for (int i = 0; i < num; i++) {
						RedRecordEntity itemRedRecordEntity = desRedRecordEntity(jsonArray.optJSONObject(i));
						result.mReceiveRedEntity.arrayList.add(itemRedRecordEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same mapping as the open request: amount goes to recordMoney, time to recordTime,
	 * and missing keys give an empty string or 0.
	 */
	private RedRecordEntity desRedRecordEntity(JSONObject jsonObject) {
		RedRecordEntity mRedRecordEntity = new RedRecordEntity();
		mRedRecordEntity.custId = jsonObject.optString("custid");
		mRedRecordEntity.nickName = jsonObject.optString("nickname");
		mRedRecordEntity.recordMoney = jsonObject.optString("amount");
		mRedRecordEntity.isluck = jsonObject.optInt("isluck");
		mRedRecordEntity.recordTime = jsonObject.optString("time");
		mRedRecordEntity.thankswords = jsonObject.optString("thankswords");
		return mRedRecordEntity;
	}

	public class PickRedInvokItemResult extends HttpInvokeResult {
		public ReceiveRedEntity mReceiveRedEntity = new ReceiveRedEntity();
	}
}
