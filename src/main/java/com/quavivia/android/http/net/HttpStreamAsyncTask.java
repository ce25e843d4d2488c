package com.quavivia.android.http.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.cache.BitmapCache;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.listener.OnHttpRequestImgListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads a url into the stream cache with progress, resuming from what is already there
 * when progress is shown. With an image view, the file is then decoded at the view's size
 * (key "width_height") into the BitmapCache. "file://" urls are decoded from the local file.
 */
public class HttpStreamAsyncTask extends AsyncTask<Void, Long, Boolean> {
	private String mUrl;
	private String mKey;
	private boolean mIsRefresh;
	private HttpStream mHttpStream;
	private OnHttpRequestImgListener mListener;
	private boolean mIsCache = false;
	private String mReason;

	private class HttpStream extends HttpRequest {
		HttpStream(String url, String key, MaskImageView iv, boolean isRefreshCache) {
			super(url, key, iv, isRefreshCache);
			isFile = true;
		}

		@Override
		public Object GetResponseData() {
			File file = HttpStreamCache.getInstance().GetFile(mRequestUrl);
			// Appended only when a Range was asked for; otherwise the whole file comes again.
			boolean append = mUriRquest.getFirstHeader("Range") != null;
			long total = append ? mTotalBytes : mContentLength;
			long downloaded = append ? mDownloadedBytes : 0;
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file, append);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = inStrmResponse.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					downloaded += len;
					if (isShowProgress) {
						publishProgress(total, downloaded);
					}
				}
				out.close();
				IS_OK = true;
				return file.getAbsolutePath();
			} catch (Exception e) {
				// A part-written file would pass as a fresh cache on the next request.
				file.delete();
				return e.getMessage();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ignored) {
					}
				}
				this.Release();
			}
		}
	}

	public HttpStreamAsyncTask(String url, String key, MaskImageView iv, boolean isRefresh) {
		mUrl = url;
		mKey = key;
		mIsRefresh = isRefresh;
		mHttpStream = new HttpStream(url, key, iv, isRefresh);
	}

	public HttpStreamAsyncTask SetRequestType(int val) {
		mHttpStream.SetRequestType(val);
		return this;
	}

	public HttpStreamAsyncTask SetCacheTimeout(int val) {
		mHttpStream.SetCacheTimeout(val);
		return this;
	}

	public HttpStreamAsyncTask SetShowProgress(boolean val) {
		mHttpStream.SetShowProgress(val);
		return this;
	}

	void SetListener(OnHttpRequestImgListener listener) {
		mListener = listener;
	}

	/**
	 * A cached file is fresh unless a refresh was asked for or it is older than a positive cache
	 * timeout.
	 */
	private boolean IsCacheFresh(File file) {
		return !mIsRefresh && file.exists() && file.length() > 0 && (mHttpStream.mCacheTimeout <= 0
				|| System.currentTimeMillis() - file.lastModified() < mHttpStream.mCacheTimeout);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String path;
		if (mUrl.startsWith("file://")) {
			path = mUrl.substring("file://".length());
			mIsCache = true;
		} else {
			File file = HttpStreamCache.getInstance().GetFile(mUrl);
			if (IsCacheFresh(file)) {
				mIsCache = true;
				path = file.getAbsolutePath();
			} else {
				Object data = mHttpStream.GetServerData();
				if (!mHttpStream.IS_OK) {
					mReason = String.valueOf(data);
					return false;
				}
				path = (String) data;
			}
		}
		if (mHttpStream.mImageView != null) {
			String[] size = mKey.split("_");
			Bitmap bitmap = ImageUtil.CompressImage(path, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
			if (bitmap == null) {
				mReason = "decode failed: " + mUrl;
				return false;
			}
			BitmapCache.getInstance().AddBitmap(bitmap, mUrl, mKey, mIsRefresh);
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if (mListener != null) {
			mListener.OnProgress(values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (mListener == null) {
			return;
		}
		if (ok) {
			mListener.OnSuccess(null, mIsCache, mKey, mUrl);
		} else {
			mListener.OnFail(mIsCache, mReason);
		}
	}
}
