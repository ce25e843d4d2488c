package com.quavivia.android.http.net;

import com.quavivia.android.http.cache.HttpTextCache;
import com.quavivia.android.http.utils.StreamUtility;

/**
 * A text request: the response body is read as UTF-8 and kept in the text cache when the item
 * has a cache timeout. Start() runs it on the calling thread.
 */
public class HttpText extends HttpRequest {

	public HttpText(HttpInvokeItem item) {
		super(item);
	}

	private String GetCacheKey() {
		return mRequestUrl + "#" + mRequestBody;
	}

	@Override
	public Object GetCacheData(long timeout) {
		return HttpTextCache.getInstance().Get(GetCacheKey(), timeout);
	}

	@Override
	public Object GetResponseData() {
		try {
			String text = StreamUtility.readStream(inStrmResponse);
			IS_OK = true;
			if (mCacheTimeout > 0) {
				HttpTextCache.getInstance().Put(GetCacheKey(), text);
			}
			return text;
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			this.Release();
		}
	}
}
