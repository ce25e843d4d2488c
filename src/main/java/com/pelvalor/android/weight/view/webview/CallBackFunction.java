package com.pelvalor.android.weight.view.webview;

/**
 * Hands a handler's answer back to the page function that made the call.
 */
public interface CallBackFunction {

	void onCallBack(String data);
}
