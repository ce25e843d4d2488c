/*
 * Drives BridgeWebView through Robolectric's ShadowWebView with no real page. It finishes a page
 * load, then calls the registered JavaScript interface object the way page script would, and reads
 * the script the view evaluates next. A call to a registered name reaches its handler, and that
 * handler's answer goes back to _handleResponse with the caller's callback id. A call to an
 * unknown name gets an empty answer.
 */
package com.pelvalor.android.weight.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

	@Test
	public void pageCallReachesItsHandlerAndTheAnswerComesBack() {
		BridgeWebView webView = new BridgeWebView(RuntimeEnvironment.getApplication(), null);
		ShadowWebView shadow = shadowOf(webView);
		final List<String> received = new ArrayList<String>();
		webView.setDefaultHandler(new DefaultHandler());
		webView.registerHandler("loginInfoGet", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				received.add(data);
				function.onCallBack("{\"custId\":7}");
			}
		});

		shadow.getWebViewClient().onPageFinished(webView, "http://127.0.0.1/oa");
		// Finishing the page load makes the view evaluate script that contains callHandler.
		assertTrue(shadow.getLastEvaluatedJavascript().contains("callHandler"));

		BridgeWebView.Bridge bridge = (BridgeWebView.Bridge) shadow.getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
		bridge.send("loginInfoGet", "{\"entId\":3}", "cb1");
		// The assertions follow only once the main looper has run its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[{\"entId\":3}]", received.toString());
		// The handler's JSON answer is quoted again as a JavaScript string, so its own quotes
		// arrive escaped.
		assertEquals("WebViewJavascriptBridge._handleResponse(\"cb1\",\"{\\\"custId\\\":7}\")",
				shadow.getLastEvaluatedJavascript());

		bridge.send("unknown", "x", "cb2");
		shadowOf(Looper.getMainLooper()).idle();
		// The registered handler is not called for "unknown"; "cb2" still receives an answer, and
		// it is empty.
		assertEquals(1, received.size());
		assertEquals("WebViewJavascriptBridge._handleResponse(\"cb2\",\"\")", shadow.getLastEvaluatedJavascript());
	}
}
