/*
 * A ViewPager that watches where a drag ends and, if the pager is at rest, reports a direction
 * code to the registered MyDirectListener. The constructor installs an internal page-change
 * listener that records the current scroll offset and forwards each callback to any listener
 * passed to setOnPageChangeListener. Down events in both onInterceptTouchEvent and onTouchEvent
 * record the start X and the active pointer. ACTION_UP compares that start with the lift point.
 * setMyDirectListener and an adapter must be set before the first touch ends, since ACTION_UP
 * calls both without null checks.
 */
package com.pelvalor.android.weight.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

@SuppressLint("ClickableViewAccessibility")
public class SliderDirectViewPager extends ViewPager {
	static final int DEFAULT_OVERSCROLL_TRANSLATION = 150;
	private static final String DEBUG_TAG = ViewPager.class.getSimpleName();

	private float mLastMotionX;
	/**
	 * Marks that no pointer is tracked; after ACTION_CANCEL sets it, the following ACTION_UP
	 * reports nothing.
	 */
	private static final int INVALID_POINTER_ID = -1;

	private int mActivePointerId;
	/**
	 * Fraction of the page scrolled, taken from onPageScrolled and reset to 0 when the scroll
	 * state turns idle; ACTION_UP reports a direction only while it is exactly 0.
	 */
	private float mScrollPositionOffset;

	private OnPageChangeListener mScrollListener;

	/**
	 * Receives 0 or 1 from onTouchEvent when a touch ends on a pager at rest.
	 */
	public interface MyDirectListener {
		void getsliderLister(int indexdd);
	}

	private MyDirectListener myDirectListener;

	public void setMyDirectListener(MyDirectListener myDirectListener) {
		this.myDirectListener = myDirectListener;
	}

	public SliderDirectViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		setStaticTransformationsEnabled(true);
		// internal listener tracks the scroll offset and forwards to the external one
		super.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Only stored, because the internal listener occupies the superclass slot and forwards to
		// this one; null just stops the forwarding.
		mScrollListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		// These two exceptions from the superclass's pointer handling are printed, and the event
		// counts as not intercepted.
		try {
			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				mLastMotionX = x;
				mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
				break;
			}

			case MotionEventCompat.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(ev);
				final float x = MotionEventCompat.getX(ev, index);
				mLastMotionX = x;
				mActivePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}
			}
			intercept = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return intercept;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Same guard as in onInterceptTouchEvent: on either exception the event is reported as
		// unhandled.
		boolean intercept = false;
		try {
			intercept = super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			mLastMotionX = x;
			mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
			break;
		}

		case MotionEvent.ACTION_CANCEL:
			mActivePointerId = INVALID_POINTER_ID;
			break;

		case MotionEvent.ACTION_UP: {
			if (mActivePointerId != INVALID_POINTER_ID) {
				final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
				final float x = MotionEventCompat.getX(ev, activePointerIndex);
				final float deltaX = mLastMotionX - x;

				final float oldScrollX = getScrollX();

				final int realWidth = getWidth();
				final int totalWidth = realWidth + this.getPageMargin();
				// Index of the last page, so scrollRightItem never points past it.
				final int childCount = this.getAdapter().getCount() - 1;
				final int currentItem = this.getCurrentItem();

				// Example: width 1080, no margin, 5 pages, current item 2 gives scrollCurrentItem
				// = 1080 and scrollRightItem = min(3, 4) * 1080 = 3240.
				final float scrollCurrentItem = Math.max(0, (currentItem - 1) * totalWidth);
				final float scrollRightItem = Math.min(currentItem + 1, childCount) * totalWidth;
				// With oldScrollX 2160 and a 100-pixel leftward drag (deltaX = 100), the
				// destination is 2260, below 3240, so code 1 is sent.
				final float scrollDestLastXdd = oldScrollX + deltaX;

				// only report a direction when the pager is not mid-scroll
				if (mScrollPositionOffset == 0.0f) {
					// On item 0 a rightward drag (deltaX = -100 from scroll 0) gives a destination
					// of -100, so code 0 is sent.
					if (scrollDestLastXdd < 0.0f && scrollCurrentItem == 0) {// 第一个
						myDirectListener.getsliderLister(0);
					} else if (deltaX != 0 && (scrollDestLastXdd < scrollRightItem) && (scrollCurrentItem < scrollRightItem)) {
						myDirectListener.getsliderLister(1);

					} else if (scrollDestLastXdd > scrollRightItem) {
						if (scrollDestLastXdd > scrollCurrentItem) {
							myDirectListener.getsliderLister(1);
						}
					}
				} else {
					// While the pager is still settling, the lift point becomes the new start.
					mLastMotionX = x;
				}
			}
		}
			break;

		case MotionEventCompat.ACTION_POINTER_DOWN: {
			final int index = MotionEventCompat.getActionIndex(ev);
			final float x = MotionEventCompat.getX(ev, index);
			mLastMotionX = x;
			mActivePointerId = MotionEventCompat.getPointerId(ev, index);
			break;
		}

		case MotionEventCompat.ACTION_POINTER_UP: {
			final int index = (ev.getAction() & MotionEventCompat.ACTION_POINTER_INDEX_MASK)
					>> MotionEventCompat.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = MotionEventCompat.getPointerId(ev, index);
			if (pointerId == mActivePointerId) {
				// Only indices 0 and 1 are considered, so the other of the first two pointers
				// takes over as the tracked one.
				final int newPointerIndex = index == 0 ? 1 : 0;
				mLastMotionX = ev.getX(newPointerIndex);
				mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
			}
			break;
		}
		}

		// The superclass still handles every event, so paging behaves normally whether or not a
		// direction was reported.
		return super.onTouchEvent(ev);
	}

	private class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mScrollListener != null) {
				mScrollListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			mScrollPositionOffset = positionOffset;
		}

		@Override
		public void onPageSelected(int position) {
			if (mScrollListener != null)
				mScrollListener.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mScrollListener != null)
				mScrollListener.onPageScrollStateChanged(state);

			if (state == ViewPager.SCROLL_STATE_IDLE) {// 不是正在拖拽情况
				mScrollPositionOffset = 0.0f;
			}
		}
	}
}
