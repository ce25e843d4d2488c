/*
 * A square, centre-cropped ImageView. While it is checked, onDraw paints a frame and a filled dot
 * in the top-right corner over the picture, in the main color. setChecked invalidates the view, so
 * the mark appears or disappears on the next draw.
 */
package com.syrenex.xuyuanchi.choosemorepic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.syrenex.xuyuanchi.R;

/**
 * One square cell of the picture chooser's grid: the picture's thumbnail, framed and marked in
 * its corner while it is checked.
 */
public class PhotoGridItem extends ImageView {

	private boolean mChecked;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PhotoGridItem(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
		mPaint.setColor(context.getResources().getColor(R.color.the_main_color_normal));
		mPaint.setStrokeWidth(6);
	}

	public void SetBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec for the height as well makes the cell as tall as it is wide.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChecked) {
			int w = getWidth();
			mPaint.setStyle(Paint.Style.STROKE);
			// The 6-pixel stroke is centred on a rectangle inset by 3, so the frame's outer edge
			// meets the edge of the view.
			canvas.drawRect(3, 3, w - 3, getHeight() - 3, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			// For example, a width of 96 gives a dot of radius 8 centred at (84, 12).
			canvas.drawCircle(w - w / 8f, w / 8f, w / 12f, mPaint);
		}
	}
}
