package com.syrenex.xuyuanchi.invokeitems.getunreadmsg;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.message.PushServiceShareData;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The next batch of messages that reached the customer while offline, for the push service; data
 * is the array of messages, each with its msg_id. They come again until acknowledged with ids.
 */
public class GetJsonUnreadMsg extends HttpInvokeItem {
	public class GetUnReadMsgResult {
		public int status;
		public String msg;
		public ArrayList<JSONObject> messageJsons = new ArrayList<JSONObject>();
		/** The batch's msg_ids, comma-separated. */
		public String ids = "";
	}

	public GetUnReadMsgResult getOutput() {
		return (GetUnReadMsgResult) GetResultObject();
	}

	public GetJsonUnreadMsg() {
		SetUrl(new StringBuilder().append(APIConfiguration.getBaseUrl()).append("Chat/Chat/getUnreadMsgList?_custid=")
				.append(PushServiceShareData.getInstance().getCustId()).append("&_token=")
				.append(PushServiceShareData.getInstance().getToken()).toString());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetUnReadMsgResult result = new GetUnReadMsgResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			JSONArray array = jsonObject.optJSONArray("data");
			if (array != null) {
				StringBuilder ids = new StringBuilder();
				for (int i = 0; i < array.length(); i++) {
					JSONObject message = array.optJSONObject(i);
					result.messageJsons.add(message);
					if (ids.length() > 0) {
						ids.append(",");
					}
					ids.append(message.optString("msg_id"));
				}
				result.ids = ids.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
