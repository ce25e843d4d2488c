/*
 * Helpers that wrap a Date in a Calendar and format a Date as text.
 */
package com.pelvalor.android.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtility {

	public static Calendar convertDateToCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		// getInstance starts at the current time in the default zone, and setTime then replaces
		// that instant with the given date.
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * Formats date in the device's time zone, e.g. with "yyyy-MM-dd".
	 */
	public static String getDateTimeString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
