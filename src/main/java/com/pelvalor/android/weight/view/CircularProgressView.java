/*
 * Draws a 270-degree stroked arc and moves its start by 8 degrees on every draw. While the view is
 * visible, each draw asks for the next animation frame, so the arc keeps turning.
 */
package com.pelvalor.android.weight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;

/**
 * A round loading mark: an arc that keeps turning while the view is shown.
 */
public class CircularProgressView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mStartAngle;

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(QyxWeightDensityUtils.dp2px(context, 2));
		mPaint.setColor(0xFF888888);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the oval's edge, so this inset keeps the whole stroke inside
		// the view.
		float inset = mPaint.getStrokeWidth();
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mOval, mStartAngle, 270, false, mPaint);
		// The modulo keeps the angle between 0 and 352: for example, 352 + 8 wraps to 0.
		mStartAngle = (mStartAngle + 8) % 360;
		// A view that is not visible asks for no further frame, so the loop stops until something
		// invalidates the view again.
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
