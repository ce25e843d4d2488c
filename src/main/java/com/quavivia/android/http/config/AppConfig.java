/*
 * A lazily created singleton of plain path strings; each path stays an empty string until its
 * setter runs, and each getter returns the last value set, so anything reading a path must run
 * after the setters have filled it.
 */
package com.quavivia.android.http.config;

/**
 * Paths the library works in, filled by QuaviViaHttpApplication.initData.
 */
public class AppConfig {
	private static AppConfig mAppConfig = null;

	private String mRootPath = "";
	private String mCrashPath = "";
	private String mTextCachePath = "";
	private String mFileCachePath = "";
	private String mCameraCachePath = "";

	/**
	 * Synchronized so that threads racing on the first call still end up sharing one instance.
	 */
	public static synchronized AppConfig getInstance() {
		if (mAppConfig == null) {
			mAppConfig = new AppConfig();
		}
		return mAppConfig;
	}

	public void SetRootPath(String val) {
		mRootPath = val;
	}

	public String GetCrashPath() {
		return mCrashPath;
	}

	public void SetCrashPath(String val) {
		mCrashPath = val;
	}

	public String GetTextCachePath() {
		return mTextCachePath;
	}

	public void SetTextCachePath(String val) {
		mTextCachePath = val;
	}

	public String GetFileCachePath() {
		return mFileCachePath;
	}

	public void SetFileCachePath(String val) {
		mFileCachePath = val;
	}

	public String GetCameraCachePath() {
		return mCameraCachePath;
	}

	public void SetCameraCachePath(String val) {
		mCameraCachePath = val;
	}
}
