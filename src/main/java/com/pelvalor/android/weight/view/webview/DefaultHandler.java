package com.pelvalor.android.weight.view.webview;

/**
 * Takes the page's calls of handler names that nothing registered, and answers them with an
 * empty text so that the page's callback is not left waiting.
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		function.onCallBack("");
	}
}
