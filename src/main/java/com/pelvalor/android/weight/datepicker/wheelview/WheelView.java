package com.pelvalor.android.weight.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvalor.android.weight.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of an adapter's items: the current item sits in the middle of the visible
 * rows, a drag moves the wheel item by item, and lifting the finger settles it on the nearest item.
 * A cyclic wheel runs on past its last item to the first.
 */
public class WheelView extends View {

	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mItemHeight;
	private NumericWheelAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private boolean mScrolling;
	private float mLastY;
	/** Pixels the wheel is dragged past its current item, downward positive. */
	private float mOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(QyxWeightDensityUtils.dp2px(context, 18));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mItemHeight = QyxWeightDensityUtils.dp2px(context, 36);
	}

	/** The current item is kept, or moved to the last item when the new adapter has fewer. */
	public void setViewAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		mCurrentItem = toItem(index);
		invalidate();
	}

	/** Wraps a cyclic wheel's index round and clamps another's to its items. */
	private int toItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return index;
		}
		if (mCyclic) {
			return (index % count + count) % count;
		}
		return Math.max(0, Math.min(index, count - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = mItemHeight;
		if (mAdapter != null && mAdapter.getItemsCount() > 0) {
			width += (int) mPaint.measureText(mAdapter.getItemText(mAdapter.getItemsCount() - 1));
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getItemsCount();
		float baseline = getHeight() / 2f + mOffset - (mPaint.descent() + mPaint.ascent()) / 2;
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = toItem(index);
			} else if (index < 0 || index >= count) {
				continue;
			}
			mPaint.setAlpha(i == 0 ? 255 : 100);
			canvas.drawText(mAdapter.getItemText(index), getWidth() / 2f, baseline + i * mItemHeight, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling) {
				mScrolling = true;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			moveItems((int) (-mOffset / mItemHeight));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moveItems(Math.round(-mOffset / mItemHeight));
			mOffset = 0;
			invalidate();
			if (mScrolling) {
				mScrolling = false;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	/** Moves the current item by whole items, keeping the rest of the drag in the offset. */
	private void moveItems(int items) {
		if (items != 0) {
			mCurrentItem = toItem(mCurrentItem + items);
			mOffset += items * mItemHeight;
		}
	}
}
