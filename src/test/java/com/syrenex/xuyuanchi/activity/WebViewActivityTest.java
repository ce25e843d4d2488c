/*
 * Checks that WebViewActivity loads the url extra and shows the page's title as the screen title.
 */
package com.syrenex.xuyuanchi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void opensThePageTitledByIt() {
		// as CaptureActivity opens a scanned link
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("url", "http://www.example.com/notice.html");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.webView);
		// The shadow records the last URL passed to loadUrl, which shows the activity loaded
		// exactly the extra.
		assertEquals("http://www.example.com/notice.html", shadowOf(page).getLastLoadedUrl());
		// Robolectric's WebView loads no page, so the test calls the activity's WebChromeClient
		// itself with the title a loaded page would report.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Notice");
		assertEquals("Notice", ((TextView) activity.findViewById(R.id.title_textview)).getText().toString());
	}
}
