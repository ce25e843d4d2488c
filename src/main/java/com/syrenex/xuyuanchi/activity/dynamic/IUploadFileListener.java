/*
 * Callback interface whose single method receives an uploaded FileMessage.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

public interface IUploadFileListener {
	public void OnUploadFile(FileMessage file);
}
