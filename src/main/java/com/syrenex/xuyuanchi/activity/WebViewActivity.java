package com.syrenex.xuyuanchi.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;

/**
 * Shows the web page at "url" (a scanned link, the user notice), titled by the page's title. Unlike
 * OaWebViewActivity it hands the page nothing of the login.
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_oa_webview);
		initView();
		initListener();
		backListener();
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void initView() {
		final TextView title = (TextView) findViewById(R.id.title_textview);
		title.setText(R.string.app_name);
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String text) {
				title.setText(text);
			}
		});
	}

	@Override
	protected void initListener() {
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
