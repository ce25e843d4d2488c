/*
 * Stand-in for com.aswife.ui.GifImageView (not served by any registry): a plain ImageView that
 * shows a GifDrawable.
 */
package com.aswife.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
