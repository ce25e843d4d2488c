/*
 * Holds the settings of one HTTP call (URL, method, timeouts, headers, parameters, HTTPS and
 * JSON-body flags), and after the call its response text and parsed result. HttpRequest reads
 * these settings in its constructor. On success, Start writes the body back with SetResponseBody
 * and calls DeserializeResult, which turns the text into an object through the overridable
 * DeserializeResult(String).
 */
package com.quavivia.android.http.net;

import java.util.HashMap;

public class HttpInvokeItem {
	private boolean mIsDebug = false;
	private String mRequestUrl = "";
	private String mMethod = "GET";
	private String mResponseBody = "";
	private int mTimeout = 30 * 1000; // 请求超时时间
	private long mCacheTimeout = 0; // 缓存超时时间
	private Object mResultObject = null;
	private boolean mIsHttps = false;
	private boolean mIsBodyJson = false;

	public boolean GetIsBodyJson() {
		return mIsBodyJson;
	}

	public void SetBodyJson(boolean isBodyJson) {
		mIsBodyJson = isBodyJson;
	}

	/**
	 * The getters return these maps themselves, not copies, and HttpRequest's constructor keeps
	 * the same map objects, so entries changed later are seen by both.
	 */
	private HashMap<String, String> mHheaders = new HashMap<String, String>();
	private HashMap<String, String> mRequestParams = new HashMap<String, String>();

	public HashMap<String, String> GetRequestParams() {
		return mRequestParams;
	}

	public void SetRequestParams(HashMap<String, String> requestParams) {
		this.mRequestParams = requestParams;
	}

	public HashMap<String, String> GetHeaders() {
		return mHheaders;
	}

	public void SetHeaders(HashMap<String, String> headers) {
		this.mHheaders = headers;
	}

	public String GetMethod() {
		return mMethod;
	}

	public void SetMethod(String method) {
		this.mMethod = method;
	}

	public String GetUrl() {
		return mRequestUrl;
	}

	public void SetDebug(boolean val) {
		mIsDebug = val;
	}

	public boolean GetDebug() {
		return mIsDebug;
	}

	public void SetUrl(String url) {
		this.mRequestUrl = url;
	}

	public int GetTimeout() {
		return mTimeout;
	}

	public void SetTimeout(int timeout) {
		this.mTimeout = timeout;
	}

	public long GetCacheTimeout() {
		return mCacheTimeout;
	}

	/**
	 * The int argument is widened into the long field, so GetCacheTimeout always returns a value
	 * inside the int range.
	 */
	public void SetCacheTimeout(int timeout) {
		this.mCacheTimeout = timeout;
	}

	public void SetResponseBody(String responseBody) {
		this.mResponseBody = responseBody;
	}

	public String GetResponseBody() {
		return mResponseBody;
	}

	final void SetResultObject(Object resultObject) {
		this.mResultObject = resultObject;
	}

	public Object GetResultObject() {
		return mResultObject;
	}

	/**
	 * Parses mResponseBody and stores the outcome as the result object. An exception from the
	 * parse reaches the caller before SetResultObject runs, so the previous result stays in place.
	 */
	public void DeserializeResult() throws Exception {
		String json_string = this.GetResponseBody();
		Object returnObject = DeserializeResult(json_string);
		this.SetResultObject(returnObject);
	}

	/**
	 * 类型转换方法，将调用返回的String类型数据转换为目标对象，由子类实现
	 * 
	 * @param json_string
	 *            String类型数据
	 * @return 返回目标对象
	 */
	protected Object DeserializeResult(String json_string) throws Exception {
		// The base version returns null, so without an override GetResultObject is null after
		// DeserializeResult.
		return null;
	}

	public boolean GetIsHttps() {
		return mIsHttps;
	}

	public void SetHttps(boolean is_https) {
		this.mIsHttps = is_https;
	}
}
