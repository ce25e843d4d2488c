package com.quavivia.android.http.cache;

import com.quavivia.android.http.utils.Utils;

import java.io.File;

/**
 * Downloaded files kept under the cache path, one per url, named by the md5 of the url.
 */
public class HttpStreamCache {
	private static HttpStreamCache mHttpStreamCache = null;

	private String mCachePath = "";

	public static synchronized HttpStreamCache getInstance() {
		if (mHttpStreamCache == null) {
			mHttpStreamCache = new HttpStreamCache();
		}
		return mHttpStreamCache;
	}

	public void SetCachePath(String path) {
		mCachePath = path;
		new File(path).mkdirs();
	}

	public File GetFile(String url) {
		return new File(mCachePath, Utils.md5(url));
	}

	public String GetFilePath(String url) {
		return GetFile(url).getAbsolutePath();
	}

	public boolean CheckIsExists(String url) {
		File file = GetFile(url);
		return file.exists() && file.length() > 0;
	}

	/**
	 * Drops the downloaded file and every decoded bitmap of url, so the next load fetches it anew.
	 */
	public void ClearCacheBitmap(String url) {
		GetFile(url).delete();
		BitmapCache.getInstance().ClearCache(url);
	}
}
