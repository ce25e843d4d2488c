package com.quavivia.android.http.cache;

import com.quavivia.android.http.utils.StreamUtility;
import com.quavivia.android.http.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Response texts kept as files named by the md5 of their request key.
 */
public class HttpTextCache {
	private static HttpTextCache mHttpTextCache = null;

	private String mCachePath = "";

	public static synchronized HttpTextCache getInstance() {
		if (mHttpTextCache == null) {
			mHttpTextCache = new HttpTextCache();
		}
		return mHttpTextCache;
	}

	public void SetCachePath(String path) {
		mCachePath = path;
		new File(path).mkdirs();
	}

	private File GetFile(String key) {
		return new File(mCachePath, Utils.md5(key));
	}

	/**
	 * The text stored under key, or null when there is none or it is older than timeout ms.
	 */
	public String Get(String key, long timeout) {
		File file = GetFile(key);
		if (!file.exists() || System.currentTimeMillis() - file.lastModified() > timeout) {
			return null;
		}
		try {
			return StreamUtility.readStream(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}

	public void Put(String key, String text) {
		try {
			FileOutputStream out = new FileOutputStream(GetFile(key));
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
