/*
 * A lazily created singleton of screen metrics; both sizes stay 0 and the density 1.0 until the
 * setters run.
 */
package com.quavivia.android.http.config;

/**
 * Screen metrics, filled by QuaviViaHttpApplication.initData.
 */
public class RunConfig {
	private static RunConfig mRunConfig = null;

	private int mScreenHeight = 0;
	private int mScreenWidth = 0;
	private float mScreenDensity = 1.0f;

	/**
	 * Synchronized so the first call from any thread creates just one instance.
	 */
	public static synchronized RunConfig getInstance() {
		if (mRunConfig == null) {
			mRunConfig = new RunConfig();
		}
		return mRunConfig;
	}

	public void SetScreenHeight(int val) {
		mScreenHeight = val;
	}

	public void SetScreenWidth(int val) {
		mScreenWidth = val;
	}

	public void SetScreenDensity(float val) {
		mScreenDensity = val;
	}
}
