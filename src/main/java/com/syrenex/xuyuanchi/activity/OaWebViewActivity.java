/*
 * Hosts a web page in a bridge-enabled WebView and lets the page talk to the app through named
 * JavaScript handlers. onCreate reads the page address and an enterprise id from the intent.
 * initView then configures the view, loads the page and registers handlers through which the page
 * can request login details or change the title bar. Whenever the page reports a title, the
 * application's network flag decides between the content and an empty-state view. Back navigation
 * walks the page history before closing, and the WebView's pause and resume follow the activity
 * lifecycle.
 */
package com.syrenex.xuyuanchi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavivia.android.http.utils.FileUtils;
import com.pelvalor.android.weight.view.webview.BridgeHandler;
import com.pelvalor.android.weight.view.webview.BridgeWebView;
import com.pelvalor.android.weight.view.webview.CallBackFunction;
import com.pelvalor.android.weight.view.webview.DefaultHandler;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class OaWebViewActivity extends Activity {

	private BridgeWebView webView;
	private String url;
	private TextView titleTextView;
	private TextView no_data;
	private FrameLayout main_content;

	protected FileUtils fileUtils = new FileUtils("QuaviVia");

	private int entid=0;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_oa_webview);
		url = getIntent().getStringExtra("url");
		// Defaults to 0 when the intent has no "entid"; loginInfoGet reports this value as entId.
		entid=getIntent().getIntExtra("entid", 0);
		initView();
		initListener();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {

		no_data = (TextView) findViewById(R.id.no_data);
		main_content = (FrameLayout) findViewById(R.id.main_content);
		webView = (BridgeWebView) findViewById(R.id.webView);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		titleTextView.setText(R.string.app_name);

		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		webView.setDefaultHandler(new DefaultHandler());


		// Every load skips the cache, so the page is always fetched again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String AcceptType, String capture) {
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// With no network the content is hidden, the empty-state text is shown, and the
				// page title is not applied.
				if (QYXApplication.is_have_network) {
					titleTextView.setText(title);
					no_data.setVisibility(View.GONE);
					main_content.setVisibility(View.VISIBLE);
				} else {
					no_data.setVisibility(View.VISIBLE);
					main_content.setVisibility(View.GONE);
				}
			}

		});

		webView.loadUrl(url);// 第一步执行web页面
		webView.registerHandler("loginInfoGet", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Replies with a JSON string; with no "entid" extra it holds "entId":0 plus the
				// stored customer id and access token. If building the JSON throws, the callback
				// is never invoked.
				JSONObject json = new JSONObject();
				try {
					json.put("entId", entid);
					json.put("custId", QYXApplication.getCustId());
					json.put("token", QYXApplication.getAccessToken());
					function.onCallBack(json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

		// web页面调用js方法
		webView.registerHandler("updateTitle", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Empty or null data leaves the current title as it is, and no reply is sent to
				// the page.
				if (!TextUtils.isEmpty(data)) {
					titleTextView.setText(data);
				}
			}

		});


	}

	public void initListener() {

		// The title bar's back button follows the same history-first rule as the system back key.
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onback();
			}
		});
	}

	public void initData(String mUrl) {
		webView.loadUrl(mUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared after destruction, and the back and lifecycle methods check it for
		// null before using the view.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		QYXApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();// 返回上一页面
		} else {
			finish();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		if (webView != null) {
			// On API 11 and above onPause is called directly; older versions call it by
			// reflection, and any reflection failure is only logged.
			if (Build.VERSION.SDK_INT >= 11) {
				webView.onPause();
			} else {
				try {
					webView.getClass().getMethod("onPause")
							.invoke(webView, (Object[]) null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
		super.onPause();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {

		if (webView != null) {
			// Mirrors onPause: the WebView resumes before the activity's own onResume runs.
			if (Build.VERSION.SDK_INT >= 11) {
				webView.onResume();
			} else {
				try {
					webView.getClass().getMethod("onResume")
							.invoke(webView, (Object[]) null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
		super.onResume();
	}


	/**
	 * 返回
	 */
	@SuppressWarnings("deprecation")
	private void onback() {
		// Steps back in the page history when there is one; otherwise the activity closes.
		if (webView.canGoBack()) {// 判断webview是否能回到上一页
			webView.goBack();// 返回上一页面
			webView.refreshDrawableState();
		} else {
			finish();// 关闭Activity
		}
	}


}
