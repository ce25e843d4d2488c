/*
 * Recorder reports start, failure and reaching its duration or size limit here.
 */
package com.quavivia.android.http.listener;

public interface OnMediaRecoderListener {
	void onStart();

	void onFail(String msg);

	void onOverDuration(int duration);

	void onOverMaxFileSize(int filesize);
}
