/*
 * View that draws the map_point bitmap centered in its bounds. The static w and h keep the
 * top-left offset of the most recent draw and are shared by every instance. Each constructor
 * decodes the bitmap into the static mBitmap.
 */
package com.syrenex.xuyuanchi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.syrenex.xuyuanchi.R;

public class MapViewPoint extends View {
	public static int w;
	public static int h;
	public static Bitmap mBitmap;

	public MapViewPoint(Context context) {
		super(context);
		mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_point);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centering uses integer division: a 200x100 view with a 40x60 bitmap gives w = 100 - 20 =
		// 80 and h = 50 - 30 = 20.
		w = getWidth() / 2 - mBitmap.getWidth() / 2;
		h = getHeight() / 2 - mBitmap.getHeight() / 2;
		canvas.drawBitmap(mBitmap, w, h, null);
	}
}
