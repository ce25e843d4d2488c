/*
 * Checks that OaWebViewActivity loads the url extra and answers page calls through its JavaScript
 * bridge: loginInfoGet returns the stored login, and updateTitle sets the screen title.
 */
package com.syrenex.xuyuanchi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelvalor.android.weight.view.webview.BridgeWebView;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OaWebViewActivityTest {

	@Test
	public void thePageGetsMyLoginAndSetsTheTitle() {
		QYXApplication.getInstance().setLoginInfo("10001", "tok", "auth");
		// as ChatItemDataManager opens a link message
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OaWebViewActivity.class);
		intent.putExtra("url", "http://oa.example.com/");
		OaWebViewActivity activity = Robolectric.buildActivity(OaWebViewActivity.class, intent).setup().get();
		BridgeWebView page = (BridgeWebView) activity.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(page);
		assertEquals("http://oa.example.com/", shadow.getLastLoadedUrl());

		// This is the object the activity registered on the WebView under QuaviViaBridge. send
		// takes a handler name, its data and a callback id, here cb1 for the login reply.
		BridgeWebView.Bridge bridge = (BridgeWebView.Bridge) shadow.getJavascriptInterface("QuaviViaBridge");
		bridge.send("loginInfoGet", "", "cb1");
		bridge.send("updateTitle", "Office", "");
		// Idling the main looper runs anything the bridge calls queued on the main thread, so the
		// reply script and the title change are done before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// The JSON reply is embedded as a quoted string in the evaluated script, so its quotes
		// appear escaped: custId 10001 shows as \"custId\":\"10001\".
		assertTrue(shadow.getLastEvaluatedJavascript().contains("\\\"custId\\\":\\\"10001\\\""));
		assertTrue(shadow.getLastEvaluatedJavascript().contains("\\\"token\\\":\\\"tok\\\""));
		assertEquals("Office", ((TextView) activity.findViewById(R.id.title_textview)).getText().toString());
	}
}
