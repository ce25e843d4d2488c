/*
 * ViewPager that works out swipe direction and reports it, along with page selections, to an
 * optional SlideCallback. Both constructors register the inner listener. While the user drags,
 * onPageScrolled compares each pixel offset with the previous one and sets one direction flag.
 * When the pager starts settling, the flags go to the callback and are then cleared.
 */
package com.syrenex.xuyuanchi.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

	private boolean isLeft = false;
	private boolean isRight = false;
	private boolean isScrolling = false;
	/**
	 * Offset from the previous onPageScrolled call, updated on every call, so the first comparison
	 * in a drag uses the last offset seen.
	 */
	private int lastValue = -1;
	private SlideCallback sCallback;

	public CustomViewPager(Context context) {
		super(context);
		setOnPageChangeListener(pcListener);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(pcListener);
	}

	/**
	 * Field initializers run after super() returns and before the constructor body, so this
	 * listener is non-null when the constructors register it.
	 */
	protected ViewPager.OnPageChangeListener pcListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if(sCallback != null){
				sCallback.getCurrentPageIndex(position);
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (isScrolling) {
				// Example: an offset of 300 followed by 250 is a decrease, so isRight is set; 250
				// followed by 300 sets isLeft; an equal value clears both.
				if (lastValue > positionOffsetPixels) {
					isRight = true;
					isLeft = false;
				} else if (lastValue < positionOffsetPixels) {
					isRight = false;
					isLeft = true;
				} else if (lastValue == positionOffsetPixels) {
					isRight = isLeft = false;
				}
			}
			lastValue = positionOffsetPixels;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

			// 1 and 2 are ViewPager.SCROLL_STATE_DRAGGING and SCROLL_STATE_SETTLING; direction is
			// tracked only while dragging.
			if (state == 1) {
				isScrolling = true;
			} else {
				isScrolling = false;
			}

			// The direction is reported once, when settling begins, then reset so the next gesture
			// starts from neither direction.
			if (state == 2) {

				if (sCallback != null) {
					sCallback.changeView(isLeft, isRight);
				}
				isLeft = isRight = false;
			}
		}
	};

	public void setCallback(SlideCallback callback) {
		sCallback = callback;
	}

	public interface SlideCallback {
		public void changeView(boolean isLeft, boolean isRight);
		public void getCurrentPageIndex(int position);
	}
}
