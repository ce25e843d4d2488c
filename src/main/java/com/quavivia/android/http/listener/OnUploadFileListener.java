package com.quavivia.android.http.listener;

/**
 * Result of a file upload, called on the main thread with the task's tag.
 */
public interface OnUploadFileListener {
	void OnSuccess(String tag, String outPut);

	void OnFail(String tag, String reason);
}
