package com.quavivia.android.http.lock;

/**
 * Holds the path of the library's lock file.
 */
public class FLock {
	private static FLock mFLock = null;

	private String mLockFile = "";

	public static synchronized FLock getInstance() {
		if (mFLock == null) {
			mFLock = new FLock();
		}
		return mFLock;
	}

	public void SetLockFile(String path) {
		mLockFile = path;
	}
}
