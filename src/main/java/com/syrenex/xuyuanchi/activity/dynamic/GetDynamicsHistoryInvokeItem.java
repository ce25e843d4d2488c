/*
 * Requests one page of reply records, twelve per page, and parses the JSON reply into a list of
 * Reply objects. The constructor sets the URL. DeserializeResult reads status, msg and the data
 * array, and hands each array element to deserializeReply. getOutPut returns the stored result
 * cast to this type.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicsHistoryInvokeItem extends BaseHttpInvokeItem {
	public class GetDynamicsHistoryInvokeItemResult extends HttpInvokeResult {
		public ArrayList<Reply> replys = new ArrayList<Reply>();
	}

	public GetDynamicsHistoryInvokeItem(int page) {
		// The page size is fixed at 12, and the caller's page number is sent unchanged as
		// pageIndex.
		String url = (new StringBuilder(
				String.valueOf(APIConfiguration.getBaseUrl())))
				.append("Dynamic/Dynamic/getRelationList?pageIndex=")
				.append(page).append("&pageSize=12&")
				.append(APIConfiguration.getCustIdAndToken()).toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String jsonString) {
		GetDynamicsHistoryInvokeItemResult result = new GetDynamicsHistoryInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A parse failure is only printed, so the method returns null instead of throwing.
		if (json == null) {
			result = null;
		} else {
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray data = json.optJSONArray("data");
			// When there is no data array the list stays empty, while status and msg are still
			// set.
			if (data != null) {
				int size = data.length();
				for (int i = 0; i < size; i++) {
					result.replys.add(deserializeReply(data.optJSONObject(i)));
				}
			}
		}
		return result;
	}

	public GetDynamicsHistoryInvokeItemResult getOutPut() {
		return (GetDynamicsHistoryInvokeItemResult) GetResultObject();
	}

	private Reply deserializeReply(JSONObject source) {
		Reply replyObj = new Reply();
		replyObj.replyid = source.optString("replyid");
		replyObj.dynamicid = source.optString("dynamicid");
		replyObj.custid = source.optString("custid");
		// pcustid is read as an int although custid is a string. Missing numeric fields read as 0
		// and missing text fields read as optString's fallback.
		replyObj.pcustid = source.optInt("pcustid");
		replyObj.content = source.optString("content");
		replyObj.nickname = source.optString("nickname");
		replyObj.type = source.optInt("type");
		replyObj.createtime = source.optString("createtime");
		replyObj.d_content = source.optString("d_content");
		JSONObject fileMessage = source.optJSONObject("files");
		// fileMessage is written into, not created, so this step depends on Reply already holding
		// an instance. Without a files object its fields keep their defaults.
		if (fileMessage != null) {
			replyObj.fileMessage.fileid = fileMessage.optString("fileid");
			replyObj.fileMessage.filehash = fileMessage.optString("filehash");
		}
		return replyObj;
	}
}
