/*
 * Holds the emoji label texts, matching resource ids, a resource name prefix and a static app
 * context, which Emoji reads through getInstance and getAppContext, so initData must run before
 * any Emoji is built.
 */
package com.pelvalor.android.weight;

import android.app.Application;
import android.content.Context;

public class QuaviViaWeightApplication extends Application {

	private static QuaviViaWeightApplication mApplication = null;

	public String[] _texts = null;
	public int[] _resourceId = null;
	/**
	 * Emoji appends a two-digit index to this prefix, giving for example "mood00".
	 */
	public String _resourceName = "mood";

	public static QuaviViaWeightApplication getInstance() {
		if (mApplication == null) {
			mApplication = new QuaviViaWeightApplication();
		}
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * The arrays are kept as passed, not copied here; Emoji reads them at the same index, so entry
	 * i of texts pairs with entry i of emojis.
	 */
	public void initData(Context _appContext, String[] texts, int[] emojis) {
		_texts = texts;
		_resourceId = emojis;
		appContext = _appContext;
	}

	/**
	 * 获取Context
	 */
	protected static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}
}
