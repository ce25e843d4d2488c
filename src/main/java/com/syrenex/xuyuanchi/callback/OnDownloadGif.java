/*
 * Callback given the destination path once a GIF download succeeds.
 */
package com.syrenex.xuyuanchi.callback;

public interface OnDownloadGif {
	public void OnDownloadSuccess(String descPath);
}
