package com.syrenex.xuyuanchi.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.aswife.ui.RoundedImageView;
import com.quavivia.android.http.cache.BitmapCache;

/**
 * A round picture, mostly an avatar, shown from a url or a resource.
 */
public class RoundImageView extends RoundedImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With isRefresh the picture is fetched again, after its cached copy was dropped.
	 */
	public void SetUrl(String url, boolean isRefresh) {
		if (isRefresh) {
			mUrl = url;
			BitmapCache.getInstance().SetImage(this, url, true);
		} else {
			SetUrl(url);
		}
	}

	public void SetSrc(int resId) {
		mUrl = null;
		setImageResource(resId);
	}
}
