/*
 * Bottom dialog with wheel pickers for year, month, day, hour and minute that reports the choice
 * through IDateDailogListener as zero-padded strings. The constructor stores a preset selection,
 * where -1 means none, and two flags for which wheels show. showDialog builds the window and
 * getDataPick builds and preselects the wheels, then seeds mYear through mMinute. After that,
 * scrollListener rebuilds the day range and refreshes those fields whenever a wheel stops. The
 * confirm button sends the fields, not a fresh read of the wheels, to the listener.
 */
package com.syrenex.xuyuanchi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.pelvalor.android.weight.datepicker.wheelview.OnWheelScrollListener;
import com.pelvalor.android.weight.datepicker.wheelview.WheelView;
import com.pelvalor.android.weight.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.callback.IDateDailogListener;

import java.util.Calendar;

public class MyDateDialog {

	private LayoutInflater inflater = null;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView minute;

	/**
	 * Values sent on confirm; mMonth is 1-based. They are overwritten at the end of getDataPick
	 * and after every finished scroll.
	 */
	private int mYear = 1;
	private int mMonth = 0;
	private int mDay = 1;
	private int mMinute = 0;
	private int mHour = 0;
	private IDateDailogListener mDailogListener;
	private Dialog dialog = null;
	private Context mContext;
	/**
	 * First value on the year wheel, so a wheel index is year - minYear; minYear + 2 sits at index
	 * 2.
	 */
	private int minYear = 2016;

	/**
	 * -1 means no preset. The date preset applies only when year, month and day are all set, and
	 * the time preset only when hour and minute both are. selectedMonth is zero-based.
	 */
	private int selectedYear = -1;
	private int selectedMonth = -1;
	private int selectedDay = -1;
	private int selectedMinute = -1;
	private int selectedHour = -1;
	/**
	 * is_show_hour makes the hour and minute wheels visible; is_year false hides year, month and
	 * day.
	 */
	private boolean is_show_hour = false;
	private boolean is_year = true;

	public MyDateDialog(int _selectedYear, int _selectedMonth,
			int _selectedDay, int _selectedHour, int _selectedMinute,
			Context _Context, boolean _is_show_hour, boolean _is_year,
			IDateDailogListener _DailogListener) {
		inflater = LayoutInflater.from(_Context);
		mContext = _Context;
		mDailogListener = _DailogListener;
		selectedYear = _selectedYear;
		selectedMonth = _selectedMonth;
		selectedDay = _selectedDay;
		selectedHour = _selectedHour;
		selectedMinute = _selectedMinute;
		is_show_hour = _is_show_hour;
		is_year = _is_year;
	}

	/**
	 * Each call creates a new Dialog and a new wheel view. The content is set after show() and the
	 * full-width, wrap-content layout.
	 */
	public void showDialog() {
		dialog = new Dialog(mContext, R.style.pop_dialog);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		win.setLayout(-1, -2);
		dialog.setContentView(getDataPick());
	}

	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		// Last year offered: if the current year is Y, the year wheel spans minYear to Y + 5.
		int norYear = c.get(Calendar.YEAR) + 5;
		// The day wheel starts with the days of the month that is shown first.
		boolean hasDate = selectedDay != -1 && selectedMonth != -1 && selectedYear != -1;
		int curYear = hasDate ? selectedYear : c.get(Calendar.YEAR);
		// Both sources are zero-based months (selectedMonth, Calendar.MONTH), so +1 gives the
		// 1-based month that getDay expects.
		int curMonth = hasDate ? selectedMonth + 1 : c.get(Calendar.MONTH) + 1;
		View view = inflater.inflate(R.layout.wheel_date_picker, null);
		year = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(mContext, minYear, norYear);
		numericWheelAdapter1.setLabel(mContext.getResources().getString(R.string.year));
		year.setViewAdapter(numericWheelAdapter1);
		// Cyclic wheels wrap around, so scrolling past the last value returns to the first.
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);
		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(mContext, 1, 12, "%02d");
		numericWheelAdapter2.setLabel(mContext.getResources().getString(R.string.month));
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);
		day = (WheelView) view.findViewById(R.id.day);
		initDay(curYear, curMonth);
		day.setCyclic(true);

		// Hidden wheels still hold a current item, so their values are still reported on confirm.
		if (!is_year) {
			year.setVisibility(View.GONE);
			month.setVisibility(View.GONE);
			day.setVisibility(View.GONE);
		}

		minute = (WheelView) view.findViewById(R.id.minute);

		// When the flag is false the minute and hour wheels keep the visibility their layout gives
		// them.
		if (is_show_hour) {
			minute.setVisibility(View.VISIBLE);
		}
		initMinute();
		minute.setCyclic(true);
		minute.addScrollingListener(scrollListener);

		hour = (WheelView) view.findViewById(R.id.hour);

		if (is_show_hour) {
			hour.setVisibility(View.VISIBLE);
		}
		initHour();
		hour.setCyclic(true);
		hour.addScrollingListener(scrollListener);
		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		minute.setVisibleItems(7);
		hour.setVisibleItems(7);

		// A preset maps straight to indices: selectedMonth 1 and selectedDay 15 select month index
		// 1 and day index 14, the second month's 15th.
		if (selectedDay != -1 && selectedMonth != -1 && selectedYear != -1) {
			year.setCurrentItem(selectedYear - minYear);
			month.setCurrentItem(selectedMonth);
			day.setCurrentItem(selectedDay - 1);
		} else {
			year.setCurrentItem(c.get(Calendar.YEAR) - minYear);
			month.setCurrentItem(c.get(Calendar.MONTH));
			day.setCurrentItem(c.get(Calendar.DATE) - 1);
		}

		// The hour and minute wheels start at 0, so each index equals its value.
		if (selectedHour != -1 && selectedMinute != -1) {
			hour.setCurrentItem(selectedHour);
			minute.setCurrentItem(selectedMinute);
		} else {
			hour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
			minute.setCurrentItem(c.get(Calendar.MINUTE));
		}
		// The day wheel joins the shared listener too, so scrolling it alone also refreshes every
		// reported field.
		day.addScrollingListener(scrollListener);
		view.findViewById(R.id.sure_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each value is formatted with %02d: month 3 becomes "03", and a
						// four-digit year is unchanged. The listener must be non-null, as it is
						// called without a check.
						mDailogListener.OnDailogChick(
								String.format("%02d", mYear),
								String.format("%02d", mMonth),
								String.format("%02d", mDay),
								String.format("%02d", mHour),
								String.format("%02d", mMinute));
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		// Until a wheel finishes scrolling, confirm reports the values the wheels show.
		mDay = day.getCurrentItem() + 1;
		// Index plus minYear turns the year wheel position back into a year.
		mYear = year.getCurrentItem() + minYear;
		// The month index is zero-based; +1 stores it 1-based, matching the scroll handler.
		mMonth = month.getCurrentItem() + 1;
		mHour = hour.getCurrentItem();
		mMinute = minute.getCurrentItem();
		return view;
	}

	/**
	 * Only the end of a scroll matters: it recomputes the day range and re-reads all five wheels.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem() + minYear;
			int n_month = month.getCurrentItem() + 1;
			// Rebuilds the day adapter for the chosen year and month, so choosing month 2 in a
			// year divisible by 4 offers 29 days.
			initDay(n_year, n_month);
			// The day is read after the adapter is replaced, so it reflects the wheel's position
			// within the new range.
			mDay = day.getCurrentItem() + 1;
			mYear = n_year;
			mMonth = n_month;
			mMinute = minute.getCurrentItem();
			mHour = hour.getCurrentItem();
		}
	};

	/**
	 * Replaces the day wheel's adapter with values from 1 to the month length, padded to two
	 * digits.
	 */
	private void initDay(int year, int month) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(mContext, 1, getDay(year, month), "%02d");
		numericWheelAdapter.setLabel(mContext.getResources().getString(R.string.day));
		day.setViewAdapter(numericWheelAdapter);
	}

	private void initHour() {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(mContext, 0, 23, "%02d");
		numericWheelAdapter.setLabel(mContext.getResources().getString(R.string.hour));
		hour.setViewAdapter(numericWheelAdapter);
	}

	private void initMinute() {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(mContext, 0, 59, "%02d");
		numericWheelAdapter.setLabel(mContext.getResources().getString(R.string.minute));
		minute.setViewAdapter(numericWheelAdapter);
	}

	/**
	 * Returns the number of days in a 1-based month. Divisibility by 4 is the only leap-year test:
	 * those years get 29 days in month 2, and other years get 28. Months 1, 3, 5, 7, 8, 10 and 12
	 * get 31, and every other value, such as 4, gets 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}
}
