package com.quavivia.android.http.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aswife.ui.MaskImageView;

/**
 * The picture of a received chat bubble, loaded from a url.
 */
public class BubbleImageView extends MaskImageView {
	public BubbleImageView(Context context) {
		super(context);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
