/*
 * Wraps three favorite requests: list, add and delete. Each one builds its invoke item, sends it
 * through HttpRequestHandle.onBaseRequest and turns the parsed result into a plain callback. A
 * null response or a null parsed result is reported as status -1, so each request reports back
 * through its listener whichever way it ends. Every listener is checked for null before use.
 * Adding also shows the server message as a toast before the callback runs.
 */
package com.syrenex.xuyuanchi.activity.mycollect;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

public class CollectHandle {

	/**
	 * pageIndex is passed unchanged, and the page size is fixed at 12 by CollectListInvokeItem. On
	 * failure this listener receives -1, an empty message and a null list; add and delete pass
	 * errorMsg through instead.
	 */
	public void getCollectList(int pageIndex,final IGetCollectListResultListener mIGetCollectListResultListener){
		CollectListInvokeItem collectItem = new CollectListInvokeItem(pageIndex);
		HttpRequestHandle.onBaseRequest(collectItem, 4, new HttpRequestHandle.IRequestResultListener() {
			
			@Override
			public void onResult(Object response, boolean isCache, String errorMsg) {
				if(response != null){
					CollectListInvokeItem.CollectListInvokeItemResult collectListResult = ((CollectListInvokeItem)response).getOutput();
					if(collectListResult != null){
                        if(mIGetCollectListResultListener != null){
                        	mIGetCollectListResultListener.onGetCollectListResult(collectListResult.status, collectListResult.msg, collectListResult.collect_list);
                        }
                    }else{
                    	if(mIGetCollectListResultListener != null){
                         	mIGetCollectListResultListener.onGetCollectListResult(-1, "", null);
                         }
                    }
				}else{
					 if(mIGetCollectListResultListener != null){
                        mIGetCollectListResultListener.onGetCollectListResult(-1, "", null);
					 }
				}
			}
		});
	}
	
	public void addCollect(int moduleid,String fcustid, String title, String author, String content, String url, String imgurl, int targeid,final ICollectListener mCollectListener){
		// moduleid and targeid are turned into strings by concatenating them with an empty string.
		AddCollectInvokeItem addCollectItem = new AddCollectInvokeItem(moduleid+"", fcustid,title,author,content,url,imgurl,targeid+"");
		HttpRequestHandle.onBaseRequest(addCollectItem, 4, new HttpRequestHandle.IRequestResultListener() {
			
			@Override
			public void onResult(Object response, boolean isCache, String errorMsg) {
				if(response != null){
					AddCollectInvokeItem.AddCollectInvokeItemResult addCollectResult = ((AddCollectInvokeItem)response).getOutput();
					if(addCollectResult != null){
						// The toast appears whatever the status is, so a server-side refusal is
						// also shown to the user.
						QYXApplication.showToast(addCollectResult.msg);
						if(mCollectListener != null){
							mCollectListener.onResult(addCollectResult.status, addCollectResult.msg);
						}
					}else{
						if(mCollectListener != null){
							mCollectListener.onResult(-1, errorMsg);
						}
					}
				}else{
					if(mCollectListener != null){
						mCollectListener.onResult(-1, errorMsg);
					}
				}
			}
		});
	}
	
	/**
	 * favorite_id is the favoriteid field of a MyCollect from the list request.
	 */
	public void deleteCollect(int favorite_id,final ICollectListener mICollectListener){
		DeleteCollectInvokeItem deleteItem = new DeleteCollectInvokeItem(favorite_id);
		HttpRequestHandle.onBaseRequest(deleteItem, 4, new HttpRequestHandle.IRequestResultListener() {
			
			@Override
			public void onResult(Object response, boolean isCache, String errorMsg) {
				if(response != null){
					DeleteCollectInvokeItem.DeleteCollectInvokeItemResult deleteCollectItem = ((DeleteCollectInvokeItem)response).getOutput();
					if(deleteCollectItem != null){
						if(mICollectListener != null){
							mICollectListener.onResult(deleteCollectItem.status, deleteCollectItem.msg);
						}
					}else{
						if(mICollectListener != null){
							mICollectListener.onResult(-1, errorMsg);
						}
					}
				}else{
					if(mICollectListener != null){
						mICollectListener.onResult(-1, errorMsg);
					}
				}
			}
		});
	}
	
    /**
     * status is the server's value, or -1 when no parsed result arrived, and in that case
     * collectList is null.
     */
    public interface IGetCollectListResultListener{
    	public void onGetCollectListResult(int status, String msg, ArrayList<MyCollect> collectList);
    }
    
    /**
     * status is the server's value, or -1 when the response or its parsed result was null.
     */
    public interface ICollectListener{
    	public void onResult(int status, String msg);
    }
}
