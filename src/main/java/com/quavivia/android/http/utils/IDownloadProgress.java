package com.quavivia.android.http.utils;

/**
 * Progress of FileUtils downloads, called on the downloading thread.
 */
public interface IDownloadProgress {
	void onProgress(long total, long down_total);
}
