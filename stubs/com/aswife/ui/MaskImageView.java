/*
 * Stand-in for the com.aswife.ui image-view widget library, which no registry serves: an
 * ImageView that shows a picture from a url (http(s) or file://), loaded and cached through the
 * project's own http library (BitmapCache), with only the members the project uses.
 */
package com.aswife.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavivia.android.http.cache.BitmapCache;

public class MaskImageView extends ImageView {
	public interface OnProgressListener {
		void OnProgress(long total_bytes, long downloaded_bytes);

		void OnFail(String reason);
	}

	public String mUrl;
	public boolean mIsScrolling = false;
	public OnProgressListener mOnProgressListener;

	private Drawable mDefaultDrawable;
	private Bitmap mBitmap;
	private boolean mIsRecyclable = false;

	public MaskImageView(Context context) {
		super(context);
	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDefaultDrawable = getDrawable();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mDefaultDrawable = getDrawable();
	}

	/**
	 * The width the picture is decoded for: the laid-out width, else the layout's fixed width.
	 */
	public int GetWidth() {
		int width = getWidth();
		if (width <= 0 && getLayoutParams() != null) {
			width = getLayoutParams().width;
		}
		return Math.max(width, 0);
	}

	public int GetHeight() {
		int height = getHeight();
		if (height <= 0 && getLayoutParams() != null) {
			height = getLayoutParams().height;
		}
		return Math.max(height, 0);
	}

	public void SetUrl(String url) {
		ReleaseBitmap(false);
		mUrl = url;
		if (!BitmapCache.getInstance().DrawCacheImage(this, url)) {
			BitmapCache.getInstance().SetImage(this, url, false);
		}
	}

	/**
	 * Like SetUrl; a recyclable view gives its picture back when it leaves the window.
	 */
	public void SetRecyclableUrl(String url, boolean isRecyclable) {
		mIsRecyclable = isRecyclable;
		SetUrl(url);
	}

	public void UpdateBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
	}

	/**
	 * Back to the picture the view had before any url (its src or image resource).
	 */
	public void Restore() {
		super.setImageDrawable(mDefaultDrawable);
	}

	public void Recycle(boolean isForce) {
		ReleaseBitmap(isForce);
		Restore();
	}

	private void ReleaseBitmap(boolean isForce) {
		if (mBitmap != null) {
			BitmapCache.getInstance().ReduceUseCount(mBitmap, isForce);
			mBitmap = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mIsRecyclable) {
			Recycle(false);
		}
	}
}
