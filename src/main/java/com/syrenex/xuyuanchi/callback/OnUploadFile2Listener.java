/*
 * Callback for a file upload: success gives the file URL and failure gives an error text.
 */
package com.syrenex.xuyuanchi.callback;

public interface OnUploadFile2Listener {
	void OnUploadFileSuccess(String fileurl);

	void OnUploadFileFail(String error);
}
