/*
 * Fetches the logged-in customer's friends. The constructor builds the URL with the customer id
 * and token from the configuration and sets no request params. DeserializeResult turns the reply
 * into status, msg and the friends list that FriendSerializer builds from data.
 */
package com.syrenex.xuyuanchi.invokeitems.friends;

import com.pelvalor.android.entity.FriendEntity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;
import com.syrenex.xuyuanchi.serializations.FriendSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All friends of the logged-in customer; data is the array of friends.
 */
public class GetFriends extends BaseHttpInvokeItem {
	public class getAllFriendResult extends HttpInvokeResult {
		/**
		 * Starts empty, so callers get an empty list rather than null when data is missing or not
		 * an array.
		 */
		public ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
	}

	public getAllFriendResult getOutput() {
		// The cast holds because the stored result is the getAllFriendResult that
		// DeserializeResult returns.
		return (getAllFriendResult) GetResultObject();
	}

	public GetFriends() {
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Friend/getFriends?" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		getAllFriendResult result = new getAllFriendResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			JSONArray array = jsonObject.optJSONArray("data");
			if (array != null) {
				result.friends = FriendSerializer.DeserializeFriends(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
