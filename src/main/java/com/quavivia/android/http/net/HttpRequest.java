/*
 * Runs one HTTP GET or POST through Apache HttpClient and hands the response stream to overridable
 * hooks. Settings come either from an HttpInvokeItem or from the chained setters. SetRequestParams
 * turns the parameters into a URL query for GET, or into a form or JSON body for POST, so the
 * method must be set before it is called. Start calls GetServerData, which builds and sends the
 * request through GetHttpResponse and CreateHttpClient, checks the status, unwraps gzip and calls
 * GetResponseData. The response streams live in fields that are shared by these steps and closed
 * by Release.
 */
package com.quavivia.android.http.net;

import android.util.Log;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.cache.HttpStreamCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
	public String TAG = "HttpRequest";
	public final String HTTPMETHOD_GET = "GET";
	public final String HTTPMETHOD_POST = "POST";

	public String mCacheFileExt = "";

	/**
	 * Bytes already on disk and the expected full size of a file download; together they decide
	 * whether a Range header is sent to resume.
	 */
	protected long mDownloadedBytes = 0;
	protected long mTotalBytes = 0;
	protected boolean isFile = false;
	protected boolean isImage = false;
	protected boolean mIsCache = false;
	protected boolean mIsDebug = false;
	protected String mCacheKey;
	protected boolean isRefreshCache = false;
	protected String mSavePath;
	protected List<NameValuePair> pairs = new ArrayList<NameValuePair>();

	public int mConnectTimeout = 30000;
	public long mCacheTimeout = 0;
	public int mRequestType = 0;

	protected String mRequestUrl = "";
	protected String mMethod = "GET";
	protected String mRequestBody = "";

	protected boolean mIsHttps = false;
	/**
	 * Set to false at the start of each GetServerData; Start passes the result to the item only
	 * when this is true and mIsCache is false after the call.
	 */
	protected boolean IS_OK = false;
	protected boolean IS_CACHE_OK = false;
	protected boolean isOpenGzip = true;
	protected boolean isShowProgress = false;

	protected HashMap<String, String> mHheaders = new HashMap<String, String>();
	protected HashMap<String, String> mRequestParams = new HashMap<String, String>();

	public HttpInvokeItem mHttpInvokeItem;

	protected MaskImageView mImageView;

	protected InputStream inStrmResponse = null;
	protected BufferedReader bufReaderResponse = null;

	protected long mContentLength = 0;

	/**
	 * The request being sent, kept so Stop can abort it; it is null until GetHttpResponse has
	 * built one.
	 */
	protected HttpUriRequest mUriRquest = null;

	public HttpRequest(HttpInvokeItem item) {
		mHttpInvokeItem = item;
		mRequestUrl = item.GetUrl();
		mIsHttps = item.GetIsHttps();
		mCacheTimeout = item.GetCacheTimeout();
		mConnectTimeout = item.GetTimeout();
		mHheaders = item.GetHeaders();
		mMethod = item.GetMethod();
		mIsDebug = item.GetDebug();
		// Called after mMethod is taken from the item, because SetRequestParams picks the GET or
		// POST encoding from mMethod.
		this.SetRequestParams(item.GetRequestParams());
	}

	public HttpRequest(String url) {
		mRequestUrl = url;
	}

	public HttpRequest(String url, String key, MaskImageView iv,
			boolean isRefreshCache) {
		mRequestUrl = url;
		mImageView = iv;
		isImage = true;
		this.isRefreshCache = isRefreshCache;
		mCacheKey = key;
	}

	public HttpRequest SetHeaders(HashMap<String, String> headers) {
		mHheaders = headers;
		return this;
	}

	public HttpRequest Debug() {
		mIsDebug = true;
		return this;
	}

	public HttpRequest SetSavePath(String val) {
		mSavePath = val;
		return this;
	}

	public HttpRequest SetMethod(String val) {
		mMethod = val;
		return this;
	}

	public void SetRequestUrl(String val) {
		mRequestUrl = val;
	}

	public String GetRequestUrl() {
		return mRequestUrl;
	}

	/**
	 * For GET, each call appends the query to mRequestUrl, so a second call adds the parameters
	 * again; for POST it replaces mRequestBody. A null map leaves both the URL and the body
	 * untouched, and entries with a null key or value are left out of the query.
	 */
	public HttpRequest SetRequestParams(HashMap<String, String> headers) {
		mRequestParams = headers;
		if (mRequestParams != null) {
			StringBuilder sb = new StringBuilder();
			for (String key : mRequestParams.keySet()) {
				if (key != null && mRequestParams.get(key) != null) {
					sb.append("&");
					sb.append(key);
					sb.append("=");
					try {
						sb.append(URLEncoder.encode(mRequestParams.get(key),
								"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// query without the leading "&"
			String query = sb.length() > 0 ? sb.toString().substring(1) : "";
			if (mMethod.equals(HTTPMETHOD_GET)) {
				// GET method
				int a = mRequestUrl.indexOf("?");
				if (a == -1) {
					mRequestUrl += "?" + query;
				} else {
					if (a == mRequestUrl.length() - 1)
						mRequestUrl += query;
					else
						mRequestUrl += sb.toString();
				}
			} else {
				// POST method
				if (mHttpInvokeItem != null && mHttpInvokeItem.GetIsBodyJson()) {
					// A JSON body is built only when an item is present and asks for one; without
					// an item, the POST body is the same query string that GET would use.
					JSONObject jsonBody = new JSONObject();
					for (String key : mRequestParams.keySet()) {
						try {
							jsonBody.put(key, headers.get(key));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mRequestBody = jsonBody.toString();
				} else {
					mRequestBody = query;
				}
			}
		}
		return this;
	}

	public HttpRequest SetRequestType(int val) {
		mRequestType = val;
		return this;
	}

	public HttpRequest SetOpenGzip(boolean val) {
		isOpenGzip = val;
		return this;
	}

	public HttpRequest SetShowProgress(boolean val) {
		isShowProgress = val;
		return this;
	}

	public HttpRequest SetCacheTimeout(int val) {
		mCacheTimeout = val;
		return this;
	}

	public Object GetCacheData(long timeout) {
		return null;
	}

	/**
	 * Closes the reader and then the raw stream, each in its own try, so a failure closing one
	 * still lets the other close; the fields are not reset to null.
	 */
	public void Release() {
		try {
			if (bufReaderResponse != null) {
				bufReaderResponse.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		try {
			if (inStrmResponse != null) {
				inStrmResponse.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void Stop() {
		try {
			// Aborting first ends a transfer in progress before the streams are closed. Before
			// GetHttpResponse has run, mUriRquest is null, the exception is caught, and Release is
			// skipped.
			mUriRquest.abort();

			this.Release();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Hook for reading inStrmResponse after a 200 or 206 reply; here it returns null and leaves
	 * IS_OK false, so Start passes nothing to the item.
	 */
	public Object GetResponseData() {
		return null;
	}

	/**
	 * Every call builds a new client. The connect and read timeouts come from mConnectTimeout.
	 */
	public DefaultHttpClient CreateHttpClient(boolean isHttps) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				mConnectTimeout); // 设置连接超时
		// The same value is used as the socket read timeout, so a stalled read also ends after
		// mConnectTimeout milliseconds, which is 30000 unless changed.
		HttpConnectionParams.setSoTimeout(httpParameters, mConnectTimeout);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);

		DefaultHttpClient httpClient = null;

		// For HTTPS only port 443 is registered, with a single-connection manager. The
		// setDefaultHostnameVerifier call changes the default for every HttpsURLConnection in the
		// process, not just for this client.
		if (isHttps) {
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory
					.getSocketFactory();
			socketFactory.setHostnameVerifier(hostnameVerifier);
			registry.register(new Scheme("https", socketFactory, 443));

			SingleClientConnManager manager = new SingleClientConnManager(
					httpParameters, registry);
			httpClient = new DefaultHttpClient(manager, httpParameters);
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		} else {
			httpClient = new DefaultHttpClient(httpParameters);
		}

		// Turning off Expect: 100-continue lets POST bodies go out without waiting for an interim
		// reply.
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

		HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {

			@Override
			public boolean retryRequest(IOException exception,
					int executionCount, HttpContext context) {
				// executionCount counts the attempts made so far, so with the check at 5 a request
				// runs at most five times. Only no-response and protocol errors are retried; any
				// other IOException, such as a timeout, fails at once.
				if (executionCount >= 5) {
					// 如果超过最大重试次数,那么就不要继续了
					return false;
				}
				if (exception instanceof NoHttpResponseException) {
					// 如果服务器没有响应 重试
					return true;
				}
				if (exception instanceof ClientProtocolException) {
					// 客户端协议错误也重试
					return true;
				}

				return false;
			}
		};

		httpClient.setHttpRequestRetryHandler(retryHandler);

		return httpClient;
	}

	public HttpResponse GetHttpResponse() {
		if (mIsDebug) {
			Log.i(TAG, mRequestUrl);
		}

		// Any method other than the exact string POST is sent as GET.
		if (mMethod.equals(HTTPMETHOD_POST)) {
			HttpPost uriRequest = new HttpPost(mRequestUrl);
			try {
				pairs.clear();
				// mRequestParams is iterated without a null check, so a POST needs a non-null map.
				for (String key : mRequestParams.keySet()) {
					pairs.add(new BasicNameValuePair(key, mRequestParams
							.get(key)));
					if (mIsDebug) {
						Log.i(TAG, key + " = " + mRequestParams.get(key));
					}
				}
				// The POST entity is form pairs from mRequestParams, or mRequestBody when the
				// item asks for a JSON body. pairs is a field, so it is cleared first.
				if (mHttpInvokeItem != null && mHttpInvokeItem.GetIsBodyJson()) {
					StringEntity jsonEntity = new StringEntity(mRequestBody, "UTF-8");
					jsonEntity.setContentType("application/json");
					uriRequest.setEntity(jsonEntity);
				} else {
					uriRequest.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			mUriRquest = uriRequest;
		} else {
			mUriRquest = new HttpGet(mRequestUrl);
		}

		// Asking for identity when gzip is off keeps the server from compressing; GetServerData
		// unwraps gzip only when the response declares it.
		if (isOpenGzip) {
			mUriRquest.addHeader("Accept-Encoding", "gzip");
		} else {
			mUriRquest.addHeader("Accept-Encoding", "identity");
		}

		mUriRquest.setHeader("Accept", "q=0.9,*/*");
		mUriRquest.setHeader("User-Agent", "Mozilla/5.0 Android QuaviVia");

		// Range is sent only for a progress-tracked file download whose total size is already
		// known from an earlier response and not yet reached. For example, 4000 of 10000 bytes
		// gives bytes=4000-. On a first call mTotalBytes is 0, so the whole file is requested.
		if (isFile && isShowProgress && mTotalBytes > 0
				&& mDownloadedBytes < mTotalBytes) {
			mUriRquest.addHeader("Range", "bytes=" + mDownloadedBytes + "-");
		}

		// Caller headers are added after the defaults; addHeader does not replace, so a caller's
		// Accept-Encoding is sent alongside the default one.
		if (mHheaders != null) {
			for (String key : mHheaders.keySet()) {
				mUriRquest.addHeader(key, mHheaders.get(key));
			}
		}

		DefaultHttpClient httpClient = this.CreateHttpClient(mIsHttps);

		HttpResponse httpResponse = null;
		try {
			// An IOException is printed and null is returned, which GetServerData reports as a
			// network error message.
			httpResponse = httpClient.execute(mUriRquest);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return httpResponse;
	}

	public Object GetServerData() {
		// Reset first, so a flag left over from an earlier call on this object cannot make Start
		// deserialize.
		IS_OK = false;
		mIsCache = false;
		// Reads the size of the locally cached file before building the request, because
		// GetHttpResponse uses mDownloadedBytes for the Range header.
		if (isFile && isShowProgress) {
			File localFile = HttpStreamCache.getInstance().GetFile(mRequestUrl);
			mDownloadedBytes = localFile.length();
		}
		HttpResponse httpResponse = GetHttpResponse();

		// Failures return a String, the same type as a body, so callers can tell success apart
		// only by IS_OK.
		if (httpResponse == null) {
			return "网络异常，请检查网络";
		}

		int statusCode = httpResponse.getStatusLine().getStatusCode();

		// Only 200 and 206 replies have their body read; any other status returns a text with the
		// code, URL, method and request body.
		if (statusCode == HttpStatus.SC_OK
				|| statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
			HttpEntity httpEntityResponse = httpResponse.getEntity();
			mContentLength = httpEntityResponse.getContentLength();
			// For a 206, total size is what remains plus what is on disk, e.g. 4000 cached +
			// Content-Length 6000 = 10000; a 200 carries the whole file. A negative length means
			// unknown and skews this sum.
			mTotalBytes = statusCode == HttpStatus.SC_PARTIAL_CONTENT ? mContentLength
					+ mDownloadedBytes : mContentLength;
			try {
				inStrmResponse = httpEntityResponse.getContent();
			} catch (Exception e) {
				e.printStackTrace();
				this.Release();
				return e.getMessage();
			}

			// Only a Content-Encoding of gzip, compared without regard to case, is unwrapped;
			// other encodings pass through as raw bytes.
			Header hd = httpResponse.getFirstHeader("Content-Encoding");
			if (hd != null) {
				String gziped = hd.getValue();
				if (gziped.equalsIgnoreCase("gzip")) {
					try {
						inStrmResponse = new GZIPInputStream(inStrmResponse);
					} catch (IOException e) {
						e.printStackTrace();
						this.Release();
						return e.getMessage();
					}
				}
			}

			Object rtnData = this.GetResponseData();
			return rtnData;
		} else {
			String info = "Status Code: " + statusCode + ", Url: "
					+ mRequestUrl + ", Method:" + mMethod + ", Request Body: "
					+ mRequestBody;
			return info;
		}
	}

	public void Start() {
		Object submitResult = this.GetServerData();
		// The result is cast to String for the item, so an override that sets IS_OK must return a
		// String. A ClassCastException or parse error is printed and not rethrown.
		if (!mIsCache && IS_OK && mHttpInvokeItem != null) {
			try {
				mHttpInvokeItem.SetResponseBody((String) submitResult);
				mHttpInvokeItem.DeserializeResult();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
