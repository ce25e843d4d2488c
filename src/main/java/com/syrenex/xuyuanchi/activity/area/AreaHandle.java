/*
 * Queues the area request as an async HTTP task and reduces its outcome to a single
 * onGetAreaResult call. On success it passes the parsed status, message and list. On failure, or
 * when no parsed output exists, it passes -1 and a null list.
 */
package com.syrenex.xuyuanchi.activity.area;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

import java.util.ArrayList;

public class AreaHandle {

    public void getArea(final String level,String parea, final IGetAreaResultListener mIGetAreaResultListener){
        GetAreaInvokeItem item = new GetAreaInvokeItem(level,parea);
        HttpTextAsyncTask mHttpTextAsyncTask = new HttpTextAsyncTask(item).SetRequestType(4);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(mHttpTextAsyncTask,new OnHttpRequestTextListener() {
            @Override
            public void OnSuccess(HttpInvokeItem httpInvokeItem, boolean isCache, String originalCacheContent) {
                // The cast holds because the task was built from a GetAreaInvokeItem above.
                GetAreaInvokeItem.GetAreaInvokeItemResult mGetAreaInvokeItemResult = ((GetAreaInvokeItem)httpInvokeItem).getOutput();
                if(mGetAreaInvokeItemResult != null){
                    if (mIGetAreaResultListener != null) {
                        mIGetAreaResultListener.onGetAreaResult(mGetAreaInvokeItemResult.status, mGetAreaInvokeItemResult.msg,mGetAreaInvokeItemResult.areaEntities);
                    }
                }else{
                    if (mIGetAreaResultListener != null) {
                        // Missing output is reported like a failure, with an empty message.
                        mIGetAreaResultListener.onGetAreaResult(-1,"",null);
                    }
                }

            }

            @Override
            public void OnFail(boolean isCache, String originalCacheContent) {
                if (mIGetAreaResultListener != null) {
                    // On failure the original cache content is passed on as the message text.
                    mIGetAreaResultListener.onGetAreaResult(-1,originalCacheContent,null);
                }
            }

            @Override
            public void OnProgress(long bytesWritten, long bytesTotal) {

            }
        });
    }

    /**
     * Receives every outcome, with areaEntities null on any failure.
     */
    public interface IGetAreaResultListener {
        void onGetAreaResult(int returnCode,String returnMsg,ArrayList<AreaEntity> areaEntities);
    }

}
