package com.quavivia.android.http.adapter;

import android.widget.BaseAdapter;

import com.aswife.ui.MaskImageView;

import java.util.ArrayList;

/**
 * Adapter base that remembers the image views its rows load, so that a screen can release their
 * pictures when it closes.
 */
public abstract class QuaviViaAdapter extends BaseAdapter {
	private ArrayList<MaskImageView> mMaskImageViews = new ArrayList<MaskImageView>();

	public void AddRecycleMaskImageView(MaskImageView view) {
		if (!mMaskImageViews.contains(view)) {
			mMaskImageViews.add(view);
		}
	}

	/**
	 * Releases each remembered view's picture; with isForce its bitmap is given up whoever else
	 * shows it.
	 */
	public void RecycleMaskImageView(boolean isForce) {
		for (MaskImageView view : mMaskImageViews) {
			view.Recycle(isForce);
		}
		mMaskImageViews.clear();
	}
}
