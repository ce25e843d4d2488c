package com.pelvalor.android.weight.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a JavaScript bridge. Once a page has loaded it has
 * WebViewJavascriptBridge.callHandler(name, data, function(answer) {...}) (and gets the
 * "WebViewJavascriptBridgeReady" event): the call reaches, on the main thread, the BridgeHandler
 * registered under that name, or the default handler, and the answer that handler gives its
 * CallBackFunction is handed to the page's function.
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
public class BridgeWebView extends WebView {

	static final String INTERFACE_NAME = "QuaviViaBridge";
	private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var n=0,calls={};window.WebViewJavascriptBridge={"
			+ "callHandler:function(name,data,callback){var id='';if(callback){id='cb'+(++n);calls[id]=callback;}"
			+ INTERFACE_NAME + ".send(name,typeof data==='string'?data:JSON.stringify(data),id);},"
			+ "_handleResponse:function(id,answer){var f=calls[id];delete calls[id];if(f)f(answer);}};"
			+ "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

	private final Map<String, BridgeHandler> mHandlers = new HashMap<String, BridgeHandler>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private BridgeHandler mDefaultHandler;

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Bridge(), INTERFACE_NAME);
		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				evaluateJavascript(BRIDGE_JS, null);
			}
		});
	}

	public void registerHandler(String name, BridgeHandler handler) {
		mHandlers.put(name, handler);
	}

	public void setDefaultHandler(BridgeHandler handler) {
		mDefaultHandler = handler;
	}

	/** What the page's script calls; WebView runs it off the main thread. */
	public class Bridge {

		@JavascriptInterface
		public void send(final String name, final String data, final String callbackId) {
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {
					BridgeHandler handler = mHandlers.get(name);
					if (handler == null) {
						handler = mDefaultHandler;
					}
					if (handler != null) {
						handler.handler(data, new CallBackFunction() {

							@Override
							public void onCallBack(String answer) {
								if (!TextUtils.isEmpty(callbackId)) {
									evaluateJavascript("WebViewJavascriptBridge._handleResponse("
											+ JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")", null);
								}
							}
						});
					}
				}
			});
		}
	}
}
