package com.quavivia.android.http.listener;

import com.quavivia.android.http.net.HttpInvokeItem;

/**
 * Result of a queued stream (file or image) request, called on the main thread.
 */
public interface OnHttpRequestImgListener {
	void OnSuccess(HttpInvokeItem item, boolean isCache, String key, String url);

	void OnProgress(long total_bytes, long downloaded_bytes);

	void OnFail(boolean isCache, String reason);
}
