package com.pelvalor.android.weight.view.webview;

/**
 * Answers the page's calls of one bridge handler name: data is what the page sent, function
 * takes the answer back to the page.
 */
public interface BridgeHandler {

	void handler(String data, CallBackFunction function);
}
