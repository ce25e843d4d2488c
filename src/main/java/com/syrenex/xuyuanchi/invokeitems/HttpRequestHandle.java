/*
 * Runs a request item through the shared HttpRequestAsyncTaskQueue and folds the framework's
 * text-listener callbacks into a single IRequestResultListener.onResult call.
 */
package com.syrenex.xuyuanchi.invokeitems;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

public class HttpRequestHandle {
	  public static interface IRequestResultListener {
	        void onResult(Object data, boolean status, String msg);
	    }

	/**
	 * The boolean passed to onResult means different things per path. On failure it is
	 * requestSended, data is null and msg is the error text. On success it is fromCache, data is
	 * the finished item and msg is empty. A null listener still queues the request but drops its
	 * outcome, and progress reports are ignored.
	 */
	public static void onBaseRequest(HttpInvokeItem HttpInvokeItem,
			final int HttpRequestType,
			final IRequestResultListener requestResultListener) {
		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(HttpInvokeItem)
								.SetRequestType(HttpRequestType),
						new OnHttpRequestTextListener() {

							@Override
							public void OnFail(boolean requestSended,
									String errorMessage) {
								if (requestResultListener != null) {
									requestResultListener.onResult(null,
											requestSended, errorMessage);
								}
							}

							@Override
							public void OnProgress(long uploadSize,
									long downloadSize) {
							}

							@Override
							public void OnSuccess(HttpInvokeItem result,
									boolean fromCache, String responseText) {
								if (requestResultListener != null) {
									requestResultListener
											.onResult(result, fromCache, "");
								}
							}
						});

	}

}
