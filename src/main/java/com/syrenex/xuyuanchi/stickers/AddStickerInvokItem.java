/*
 * Builds the request that adds an image to the user's favorite stickers and reads the server's
 * reply. The constructor puts the URL-encoded image JSON and the customer id and token into the
 * query. After the HTTP base class runs the call, DeserializeResult turns the body into an
 * AddStickerInvokItemResult, which getOutput returns.
 */
package com.syrenex.xuyuanchi.stickers;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 收藏表情
 */
public class AddStickerInvokItem extends HttpInvokeItem {
	/**
	 * Returns the object the base class stored from DeserializeResult, cast to this item's result
	 * type.
	 */
	public AddStickerInvokItemResult getOutput() {
		return (AddStickerInvokItemResult) GetResultObject();
	}

	/**
	 * 初始化收藏表情请求参数
	 * 
	 * @param img_json
	 */
	public AddStickerInvokItem(String img_json) {
		StringBuilder url_builder = new StringBuilder(
				APIConfiguration.getBaseUrl())
				.append("Chat/Chat/faceAdd?img=")
				.append(StringUtils.encodeParams(img_json))
				.append("&")
				.append(APIConfiguration.getCustIdAndToken());

		String url = url_builder.toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String ResultJSON) throws Exception {
		AddStickerInvokItemResult result = new AddStickerInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(ResultJSON);
			// optInt gives 0 when status is absent or not a number, and optString gives an empty
			// string for a missing msg.
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");

			JSONObject osJsonObject = jsonObject.optJSONObject("data");
			if (osJsonObject != null) {
				// favoriteid stays null unless the reply has a data object containing that key.
				if(osJsonObject.has("favoriteid")){
					result.favoriteid = osJsonObject.optString("favoriteid");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The parse error is logged and then rethrown, so it reaches the HTTP base class
			// instead of a half-filled result.
			throw e;
		}

		return result;
	}

	public class AddStickerInvokItemResult {
		/**
		 * 请求成功为0
		 */
		public int status;
		/**
		 * 提示
		 */
		public String msg;
		/**
		 * 收藏表情id
		 */
		public String favoriteid;
	}
}
