package com.quavivia.android.http.net;

import android.os.AsyncTask;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;

/**
 * Runs an HttpText off the main thread and reports to its listener on the main thread. A fresh
 * cached text (when the item has a cache timeout) is used without a request.
 */
public class HttpTextAsyncTask extends AsyncTask<Void, Long, Boolean> {
	private HttpInvokeItem mHttpInvokeItem;
	private HttpText mHttpText;
	private OnHttpRequestTextListener mListener;
	private boolean mIsCache = false;
	private String mResult;

	public HttpTextAsyncTask(HttpInvokeItem item) {
		mHttpInvokeItem = item;
		mHttpText = new HttpText(item);
	}

	public HttpTextAsyncTask SetRequestType(int val) {
		mHttpText.SetRequestType(val);
		return this;
	}

	void SetListener(OnHttpRequestTextListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Object data = null;
		if (mHttpText.mCacheTimeout > 0) {
			data = mHttpText.GetCacheData(mHttpText.mCacheTimeout);
			mIsCache = data != null;
		}
		if (data == null) {
			data = mHttpText.GetServerData();
			if (!mHttpText.IS_OK) {
				mResult = String.valueOf(data);
				return false;
			}
		}
		mResult = (String) data;
		try {
			mHttpInvokeItem.SetResponseBody(mResult);
			mHttpInvokeItem.DeserializeResult();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (mListener == null) {
			return;
		}
		if (ok) {
			mListener.OnSuccess(mHttpInvokeItem, mIsCache, mResult);
		} else {
			mListener.OnFail(mIsCache, mResult);
		}
	}
}
