/*
 * Extends ViewPager to report a swipe direction when the finger lifts. The touch handlers track
 * the active pointer's x position. On ACTION_UP, if the page is not mid-scroll, the drag distance
 * plus the current scroll is compared with the neighbouring pages' bounds, and 0 or 1 is passed to
 * MyDirectListener. An inner page-change listener, installed in the constructor, records the
 * scroll offset and forwards every callback to the client listener. Intercept and dispatch swallow
 * pointer-index exceptions and then return false.
 */
package com.syrenex.xuyuanchi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 可识别滑动方向的 ViewPager
 */
@SuppressLint("ClickableViewAccessibility")
public class SliderDirectViewPager extends ViewPager {
	/**
	 * Called without a null check on ACTION_UP, so it must be set before the user can swipe.
	 */
	private MyDirectListener myDirectListener;

	public void setMyDirectListener(MyDirectListener myDirectListener) {
		this.myDirectListener = myDirectListener;
	}

	private static final String DEBUG_TAG = ViewPager.class.getSimpleName();

	// 滑动界限
	private final int mTouchSlop;

	// 偏移
	static final int DEFAULT_OVERSCROLL_TRANSLATION = 150;
	// 监听
	private OnPageChangeListener mScrollListener;

	/**
	 * Set on ACTION_CANCEL; while it holds, ACTION_UP skips the direction check.
	 */
	private static final int INVALID_POINTER_ID = -1;

	private int mActivePointerId;

	private float mLastMotionX;

	/**
	 * Latest positionOffset from onPageScrolled, reset to 0 when scrolling goes idle; a nonzero
	 * value suppresses direction reporting.
	 */
	private float mScrollPositionOffset;

	public SliderDirectViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// 启用静态变换
		setStaticTransformationsEnabled(true);

		final ViewConfiguration configuration = ViewConfiguration
				.get(context);

		mTouchSlop = ViewConfigurationCompat
				.getScaledPagingTouchSlop(configuration);

		// Takes ViewPager's own listener slot so that offset tracking always runs, whatever the
		// client registers.
		super.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		// Stored for forwarding by MyOnPageChangeListener instead of replacing it.
		mScrollListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {

		boolean isIntercepted = false;
		// Multi-touch pointer lookups can throw these exceptions; the event is then not
		// intercepted.
		try {
			/*
			 * This method JUST determines whether we want to intercept the
			 * motion. If we return true, onMotionEvent will be called and we do
			 * the actual scrolling there.
			 */

			final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;

			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				/*
				 * Remember location of down touch. ACTION_DOWN always refers to
				 * pointer index 0.
				 */
				mLastMotionX = ev.getX();

				mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
			}
				break;

			case MotionEventCompat.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(ev);
				final float x = MotionEventCompat.getX(ev, index);
				mLastMotionX = x;

				mActivePointerId = MotionEventCompat.getPointerId(ev, index);
			}

				break;

			default:
				break;
			}

			// Interception is left to ViewPager; the switch above only records the start position
			// and pointer.
			isIntercepted = super.onInterceptTouchEvent(ev);

		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return isIntercepted;
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {

		boolean isDispatched = false;
		// If dispatch throws one of the caught exceptions, the event is reported as unhandled.
		try {

			isDispatched = super.dispatchTouchEvent(ev);

		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return isDispatched;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {

		final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;
		float x;

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			/* Remember where the motion event started */
			mLastMotionX = ev.getX();

			mActivePointerId = MotionEventCompat.getPointerId(ev, 0);

			break;
		case MotionEventCompat.ACTION_POINTER_DOWN: {
			final int index = MotionEventCompat.getActionIndex(ev);
			x = MotionEventCompat.getX(ev, index);
			mLastMotionX = x;
			mActivePointerId = MotionEventCompat.getPointerId(ev, index);
		}
			break;

		case MotionEvent.ACTION_CANCEL:

		{

			mActivePointerId = INVALID_POINTER_ID;

			break;
		}

		case MotionEvent.ACTION_UP:

			if (mActivePointerId != INVALID_POINTER_ID) {
				final int pointerIndex = MotionEventCompat.findPointerIndex(ev,
						mActivePointerId);

				x = MotionEventCompat.getX(ev, pointerIndex);

				// Positive when the finger moved left. Example: width 1080, no margin, current
				// item 2 of 5: leftBound 1080, rightBound 3240. Scroll is 2160, and x goes
				// 500→400, so scrollx = 100 + 2160 = 2260.
				float scrollx = mLastMotionX - x;

				// 边界判定

				final float leftBound = Math.max(0, (getCurrentItem() - 1)
						* (getWidth() + getPageMargin()));
				final float rightBound = Math
						.min(getCurrentItem() + 1, getAdapter().getCount() - 1)
						* (getWidth() + getPageMargin());

				// Adds the current scroll so that scrollx is in the same absolute content
				// coordinates as the bounds.
				scrollx += getScrollX();

				Log.e("scrollX:", scrollx + "");
				Log.e("rightBound:", rightBound + "");
				Log.e("leftBound:", leftBound + "");
				Log.e("mScrollPositionOffset:", mScrollPositionOffset + "");

				/*
				 * Page is not being scrolled: report the slide direction to
				 * the listener
				 */
				if (mScrollPositionOffset == 0) {
					// 如果当前位置为第一个位置，并防止同坐标点击

					if (scrollx < 0 && leftBound == 0) {

						// First page (leftBound 0, scroll 0) with the finger moving right: scrollx
						// is negative, so direction 0 is reported.
						myDirectListener.getsliderLister(0);

						break;
					} else if (mLastMotionX != x && scrollx < rightBound && leftBound < rightBound) {

						// Any changed x below rightBound reaches here. In the example, 2260 < 3240
						// reports 1, and so does a rightward drag to 2060.
						myDirectListener.getsliderLister(1);

						break;
					} else if (scrollx > rightBound && scrollx > leftBound) {// 如果当前位置为最后一个位置

						// Last page: rightBound equals the current scroll, so a leftward drag puts
						// scrollx above it.
						myDirectListener.getsliderLister(1);

						break;
					}

					break;
				}

				// Only reached while the page is mid-scroll.
				mLastMotionX = x;

			}
			break;

		case MotionEventCompat.ACTION_POINTER_UP:

		{

			final int pointerIndex = MotionEventCompat.getActionIndex(ev);

			final int pointerId = MotionEventCompat.getPointerId(ev,
					pointerIndex);

			if (pointerId == mActivePointerId) {

				// Hands tracking to the other of the first two pointers when the active finger
				// lifts.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

				mLastMotionX = ev.getX(newPointerIndex);

				mActivePointerId = MotionEventCompat.getPointerId(ev,
						newPointerIndex);
			}

		}

			break;

		default:
			break;
		}

		// ViewPager always receives the event, so normal paging still happens.
		return super.onTouchEvent(ev);
	}

	private class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(final int position,
				final float positionOffset, final int positionOffsetPixels) {

			if (mScrollListener != null) {
				mScrollListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}

			// Recorded after forwarding; onTouchEvent reads it at the next ACTION_UP.
			mScrollPositionOffset = positionOffset;
		}

		@Override
		public void onPageSelected(final int position) {

			if (mScrollListener != null) {
				mScrollListener.onPageSelected(position);
			}

		}

		@Override
		public void onPageScrollStateChanged(final int state) {

			if (mScrollListener != null) {
				mScrollListener.onPageScrollStateChanged(state);
			}

			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Idle means the page has settled, so the next lift can report a direction again.
				mScrollPositionOffset = 0;

			}

		}

	}

	public interface MyDirectListener {

		/**
		 * Receives 0 or 1, as passed by onTouchEvent.
		 */
		void getsliderLister(int direction);

	}

}
