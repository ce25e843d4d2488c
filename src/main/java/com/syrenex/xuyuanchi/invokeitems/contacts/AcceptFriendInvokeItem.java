/*
 * Accepts a pending friend request identified by a notice id, sending accept=1 with it as request
 * parameters to acceptFriend. The reply becomes an AcceptFriendResult holding status, msg and,
 * when status is 0, the new friend parsed by FriendSerializer.
 */
package com.syrenex.xuyuanchi.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.entity.FriendEntity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.serializations.FriendSerializer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptFriendInvokeItem extends HttpInvokeItem {
	public AcceptFriendResult getOutput() {
		return (AcceptFriendResult) GetResultObject();
	}

	public AcceptFriendInvokeItem(String noticeId) {
		String pattern = "Friend/Friend/acceptFriend?"
				+ APIConfiguration.getCustIdAndToken();
		final HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("noticeid", noticeId);
		mRequestParams.put("accept", "1");
		SetRequestParams(mRequestParams);
		String url = new StringBuilder().append(APIConfiguration.getBaseUrl())
				.append(pattern).toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody)
	{
		final AcceptFriendResult result = new AcceptFriendResult();
		JSONObject json;
		try
		{
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// Status 0 is the success case. Because optInt returns 0 for a missing key, a reply
			// without status also reaches this branch, and a missing data object is handed to
			// FriendSerializer as null.
			if (result.status == 0)
			{
				result.friend = FriendSerializer.DeserializeFriend(json.optJSONObject("data"));

			}
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public class AcceptFriendResult {
		public int status;
		public String msg;
		public FriendEntity friend;
		
	}

}
