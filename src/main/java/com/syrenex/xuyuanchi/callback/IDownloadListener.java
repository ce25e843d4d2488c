/*
 * Callback given the local file path once a download succeeds.
 */
package com.syrenex.xuyuanchi.callback;

public interface IDownloadListener {
	public void OnDownloadSuccess(String filePath);
}
