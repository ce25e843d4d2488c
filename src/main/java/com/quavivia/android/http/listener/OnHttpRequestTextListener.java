package com.quavivia.android.http.listener;

import com.quavivia.android.http.net.HttpInvokeItem;

/**
 * Result of a queued text request, called on the main thread.
 */
public interface OnHttpRequestTextListener {
	void OnSuccess(HttpInvokeItem item, boolean isCache, String responseText);

	void OnProgress(long total_bytes, long downloaded_bytes);

	void OnFail(boolean isCache, String reason);
}
