/*
 * Drives real WheelViews with synthetic touch events and checks a year, month and day picker wired
 * like a date dialog. drag sends a down, a move and an up that shift a wheel by whole items. The
 * month wheel's scroll listener then reads all three wheels, resizes the day wheel to the month's
 * length and stores the result in date. events records the order of the scroll callbacks.
 */
package com.pelvalor.android.weight.datepicker.wheelview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelvalor.android.weight.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final int[] date = new int[3];
	private final List<String> events = new ArrayList<String>();

	/**
	 * Every wheel is cyclic and formatted with two digits. current is an index counted from min,
	 * so wheel(2016, 2031, 8) starts on 2024.
	 */
	private WheelView wheel(int min, int max, int current) {
		WheelView wheel = new WheelView(context, null);
		wheel.setViewAdapter(new NumericWheelAdapter(context, min, max, "%02d"));
		wheel.setCyclic(true);
		wheel.setCurrentItem(current);
		return wheel;
	}

	/** Drags the wheel by whole items, upward positive, the way a finger does. */
	private void drag(WheelView wheel, int items) {
		// 36 dp is taken as the height of one item.
		float step = QyxWeightDensityUtils.dp2px(context, 36);
		long t = SystemClock.uptimeMillis();
		// Ends items * step pixels above the start, plus 5 px more in the same direction; a
		// negative items drags downward.
		float end = 400 - items * step - 5 * Math.signum(items);
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, end, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, end, 0));
	}

	/** Year, month and day wheels joined as MyDateDialog joins them, from 31 January 2024. */
	@Test
	public void pickerYieldsTheDateTheWheelsSettleOn() {
		final WheelView year = wheel(2016, 2031, 2024 - 2016);
		final WheelView month = wheel(1, 12, 0);
		final WheelView day = wheel(1, 31, 30);
		month.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				events.add("started");
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				events.add("finished");
				date[0] = year.getCurrentItem() + 2016;
				date[1] = month.getCurrentItem() + 1;
				// Length of the chosen month, for example 29 for February 2024.
				int days = YearMonth.of(date[0], date[1]).lengthOfMonth();
				day.setViewAdapter(new NumericWheelAdapter(context, 1, days, "%02d"));
				// Read after the new adapter is set, so it must give a day that fits the chosen
				// month.
				date[2] = day.getCurrentItem() + 1;
			}
		});

		// From January (index 0) up one item to February. 2024 is a leap year, so day 31 must
		// become 29, meaning the day wheel's index drops from 30 to 28.
		drag(month, 1);
		assertArrayEquals(new int[] { 2024, 2, 29 }, date);
		// One drag gives exactly one started and one finished.
		assertEquals(2, events.size());
		assertEquals("started", events.get(0));

		// Two items back from February wraps on the cyclic wheel from index 1 to 11, which is
		// December. The day stays 29, since nothing moves it back to 31.
		drag(month, -2);
		assertArrayEquals(new int[] { 2024, 12, 29 }, date);
	}
}
