/*
 * Builds Calendars in the default zone for relative ranges: this moment one day earlier, and the
 * start of the current week counted from Monday.
 */
package com.pelvalor.android.utilities;

import java.util.Calendar;

public class TimeUtility {

	/**
	 * Now, one day earlier.
	 */
	public static Calendar getYesterdayCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return calendar;
	}

	/**
	 * Midnight at the start of this week's Monday.
	 */
	public static Calendar getFirstDayOfWeekCalendar() {
		Calendar calendar = Calendar.getInstance();
		// With Monday set as the first day of the week, setting DAY_OF_WEEK moves within Monday to
		// Sunday, so a Sunday goes back six days rather than forward one.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
