/*
 * Builds the request that removes favorite stickers by their favorite ids, then reads the status
 * and message from the reply.
 */
package com.syrenex.xuyuanchi.stickers;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 删除收藏表情
 */
public class DeleteStickerInvokItem extends HttpInvokeItem {
	public DeleteStickerInvokItemResult getOutput() {
		return (DeleteStickerInvokItemResult) GetResultObject();
	}

	/**
	 * 初始化删除表情
	 * 
	 * @param favoriteids
	 */
	public DeleteStickerInvokItem(String favoriteids) {
		// Unlike the add request, the favoriteids string is appended without URL encoding, so the
		// value from StickerActivity goes into the query as-is.
		StringBuilder url_builder = new StringBuilder(
				APIConfiguration.getBaseUrl())
				.append("Chat/Chat/faceDelete?favoriteids=")
				.append(favoriteids)
				.append("&")
				.append(APIConfiguration.getCustIdAndToken());

		String url = url_builder.toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String ResultJSON) throws Exception {
		DeleteStickerInvokItemResult result = new DeleteStickerInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(ResultJSON);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse errors are logged and rethrown to the HTTP base class.
			throw e;
		}

		return result;
	}

	public class DeleteStickerInvokItemResult {
		/**
		 * 请求成功为0
		 */
		public int status;
		/**
		 * 提示
		 */
		public String msg;
		
	}
}
