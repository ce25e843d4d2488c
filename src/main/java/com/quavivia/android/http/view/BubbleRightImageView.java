package com.quavivia.android.http.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aswife.ui.MaskImageView;

/**
 * The picture of a sent chat bubble, loaded from a url.
 */
public class BubbleRightImageView extends MaskImageView {
	public BubbleRightImageView(Context context) {
		super(context);
	}

	public BubbleRightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
