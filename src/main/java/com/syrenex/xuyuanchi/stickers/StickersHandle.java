/*
 * Wraps three sticker server calls: add, delete and list. Each builds a request item, sends it
 * through HttpRequestHandle.onBaseRequest, and passes the output's status and message to an
 * optional listener. A null request result is reported as status -1 with empty strings. A
 * successful add starts a list fetch with no listener, and a successful list fetch rewrites the
 * per-customer JSON cache through saveCustomFaceToLocal, so adding also refreshes the local copy.
 */
package com.syrenex.xuyuanchi.stickers;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickersHandle {
	/**
	 * 向服务器添加表情
	 *
	 * @param strCustomFaces
	 * @param mIAddStickerListener
	 */
	public static void addSticker(String strCustomFaces , final IAddStickerListener mIAddStickerListener) {
		AddStickerInvokItem mAddStickerInvokItem = new AddStickerInvokItem(strCustomFaces);
		
		HttpRequestHandle.onBaseRequest(mAddStickerInvokItem, 0,
				new HttpRequestHandle.IRequestResultListener() {
					@Override
					public void onResult(Object objRequestResult, boolean isCacheData, String sourceID) {
						if (objRequestResult != null) {
							AddStickerInvokItem.AddStickerInvokItemResult mAddStickerInvokItemResult = ((AddStickerInvokItem) objRequestResult).getOutput();
							// If the request came back but getOutput is null, no listener is
							// called at all.
							if (mAddStickerInvokItemResult != null) {
								// Status 0 means success; the refresh is started before the
								// listener is called, and its result is used only to rewrite the
								// cache.
								if (mAddStickerInvokItemResult.status == 0) {
									getCustomFaceList(null);
								}
								if (mIAddStickerListener != null) {
									mIAddStickerListener.onAddStrickerResult(mAddStickerInvokItemResult.status, mAddStickerInvokItemResult.msg, mAddStickerInvokItemResult.favoriteid);
								}
							}
						} else if (mIAddStickerListener != null) {
							mIAddStickerListener.onAddStrickerResult(-1, "", "");
						}
						
					}
				});
	}

	public interface IAddStickerListener {
		public void onAddStrickerResult(int status, String msg, String favoriteid);
	}

	/**
	 * favoriteids is sent as one string, such as the comma-joined ids from
	 * StickerAdapter.getSelecedSticker; unlike adding, a successful delete does not refresh the
	 * cached list.
	 */
	public static void deleteCustomFace(String favoriteids , final IDeleteCustomListener mIDeleteCustomListener) {
		DeleteStickerInvokItem mDeleteStickerInvokItem = new DeleteStickerInvokItem(favoriteids);
		
		HttpRequestHandle.onBaseRequest(mDeleteStickerInvokItem, 0,
				new HttpRequestHandle.IRequestResultListener() {
					@Override
					public void onResult(Object objRequestResult, boolean isCacheData, String sourceID) {
						if (objRequestResult != null) {
							DeleteStickerInvokItem.DeleteStickerInvokItemResult mDeleteStickerInvokItemResult = ((DeleteStickerInvokItem) objRequestResult).getOutput();
							if (mDeleteStickerInvokItemResult != null) {
								if (mIDeleteCustomListener != null) {
									mIDeleteCustomListener.onDeleteResult(mDeleteStickerInvokItemResult.status, mDeleteStickerInvokItemResult.msg);
								}
							}
						} else if (mIDeleteCustomListener != null) {
							mIDeleteCustomListener.onDeleteResult(-1, "");
						}
						
					}
				});
	}

	public interface IDeleteCustomListener {
		public void onDeleteResult(int status, String msg);
	}

	public static void getCustomFaceList(final IGetCustomFaceListener getCustomFaceListener) {
		GetStickersListInvokItem mGetStickersListInvokItem = new GetStickersListInvokItem();
		
		HttpRequestHandle.onBaseRequest(mGetStickersListInvokItem, 4,
				new HttpRequestHandle.IRequestResultListener() {
					@Override
					public void onResult(Object objRequestResult, boolean isCacheData, String sourceID) {
						if (objRequestResult != null) {
							GetStickersListInvokItem.GetStickersListInvokItemResult mGetStickersListInvokItemResult = ((GetStickersListInvokItem) objRequestResult).getOutput();
							if (mGetStickersListInvokItemResult != null) {
								// On success the cache is overwritten before the listener is
								// told.
								if (mGetStickersListInvokItemResult.status == 0) {
									saveCustomFaceToLocal(mGetStickersListInvokItemResult.arrayList);
								}
								if (getCustomFaceListener != null) {
									// The listener receives the fetched list together with the
									// status, even when the status is not 0.
									getCustomFaceListener.onGetCustomFaceResult(mGetStickersListInvokItemResult.status, mGetStickersListInvokItemResult.msg, mGetStickersListInvokItemResult.arrayList);
								}
							}
						} else {
							if (getCustomFaceListener != null) {
								getCustomFaceListener.onGetCustomFaceResult(-1, "", null);
							}
						}
						
					}
				});
	}

	/**
	 * Stores the list as a JSON array of objects with keys fileid, filehash, customefaceurl and
	 * favoriteid, under the current customer's id; isSelected is not stored. A null or empty list
	 * stores an empty string, so a successful fetch of zero stickers clears the cache.
	 */
	private static void saveCustomFaceToLocal(ArrayList<StickerEntity> arrayList) {
		if (arrayList != null && arrayList.size() > 0) {
			JSONArray jArray = new JSONArray();
			JSONObject jo = null;
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				jo = new JSONObject();
				try {
					jo.put("fileid", arrayList.get(i).fileId);
					jo.put("filehash", arrayList.get(i).fileHash);
					jo.put("customefaceurl", arrayList.get(i).customeFaceUrl);
					jo.put("favoriteid", arrayList.get(i).favoriteid);
					jArray.put(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			QYXApplication.config.setCustomFaceJson(QYXApplication.getCustId(), jArray.toString());
		} else {
			QYXApplication.config.setCustomFaceJson(QYXApplication.getCustId(), "");
		}

	}

	public interface IGetCustomFaceListener {
		public void onGetCustomFaceResult(int status, String msg, ArrayList<StickerEntity> arrayList);
	}
}
