/*
 * Builds the request for the user's favorite sticker list and turns the reply into StickerEntity
 * objects. The list sits two levels down, in data.data. Each element's img object supplies the
 * file id and hash, from which the download URL is built, so the entities match the records
 * CreateStickerActivity stores.
 */
package com.syrenex.xuyuanchi.stickers;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取收藏表情
 */
public class GetStickersListInvokItem extends HttpInvokeItem {
	public GetStickersListInvokItemResult getOutput() {
		return (GetStickersListInvokItemResult) GetResultObject();
	}

	/**
	 * 初始化请求参数
	 * 
	 */
	public GetStickersListInvokItem() {
		StringBuilder url_builder = new StringBuilder(
				APIConfiguration.getBaseUrl())
				.append("Chat/Chat/myFaceList?")
				.append(APIConfiguration.getCustIdAndToken());

		String url = url_builder.toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String ResultJSON) throws Exception {
		GetStickersListInvokItemResult result = new GetStickersListInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(ResultJSON);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");

			JSONObject osJsonObject = jsonObject.optJSONObject("data");
			if (osJsonObject != null) {
				// A reply without the inner array, or with an empty one, returns status and msg
				// with an empty list rather than a null one.
				if(osJsonObject.has("data")){
					JSONArray jsonArray = osJsonObject.optJSONArray("data");
					if (jsonArray == null || jsonArray.length() <= 0) {
						return result;
					} else {
						int size = jsonArray.length();
						for (int i = 0; i < size; i++) {
							result.arrayList
									.add(desCustomEntity(jsonArray
											.optJSONObject(i)));
						}
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse errors are logged and rethrown.
			throw e;
		}

		return result;
	}

	/**
	 * 设置数据
	 * 
	 * @param item
	 * @return
	 */
	private StickerEntity desCustomEntity(JSONObject item) {
		// If an item has no img object, fileHash and fileId are not assigned here, and the URL is
		// built from whatever the entity already holds.
		StickerEntity mCustomEntity = new StickerEntity();

		if (item.has("img")) {
			JSONObject jsonObject = item.optJSONObject("img");
			if (jsonObject != null) {
				mCustomEntity.fileHash = jsonObject.optString("filehash");
				mCustomEntity.fileId = jsonObject.optString("fileid");
			}
		}
		mCustomEntity.favoriteid = item.optString("favoriteid");
		// customeFaceUrl is computed from the id and hash rather than read from the reply, using
		// the same getFileDownloadPath call as CreateStickerActivity.
		mCustomEntity.customeFaceUrl = APIConfiguration.getFileDownloadPath(mCustomEntity.fileId, mCustomEntity.fileHash);

		return mCustomEntity;
	}

	public class GetStickersListInvokItemResult {
		/**
		 * 请求成功为0
		 */
		public int status;
		/**
		 * 提示
		 */
		public String msg;
		/**
		 * 自定义表情集合
		 */
		public ArrayList<StickerEntity> arrayList = new ArrayList<StickerEntity>();
	}
}
