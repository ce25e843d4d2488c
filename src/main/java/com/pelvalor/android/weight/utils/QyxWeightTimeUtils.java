/*
 * Parses date strings and expresses how long ago a time was as a QWeightTime in days, hours,
 * minutes or just now. compareDateByMillis parses a string; compareDateBySeconds treats its
 * argument as milliseconds against a now truncated to whole seconds. Both subtract through
 * getDateDiffInMilliSeconds and keep only the largest nonzero unit.
 */
package com.pelvalor.android.weight.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 * 
 */
public class QyxWeightTimeUtils {

	public static final String _standardFormat = "yyyy-MM-dd HH:mm:ss";

	long time = System.currentTimeMillis();

	/**
	 * 将字符串转成日期
	 * 
	 * @param source
	 * @param format
	 */
	public static Date stringToDate(String source, String format)
			throws ParseException {

		// Uses the default locale and time zone; the formatter is built before the empty check, so
		// an invalid pattern throws even for empty input.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

		return TextUtils.isEmpty(source) ? null : sdf.parse(source);
	}

	/**
	 * 将字符串转成秒
	 * 
	 * @param source
	 * @param format
	 * @return
	 */
	public static long stringToSecond(String source, String format) {
		long second = 0;
		try {
			Date creatTime = stringToDate(source, format);
			if (creatTime != null) {
				// Seconds since the epoch. Empty or unparseable input leaves 0.
				second = creatTime.getTime() / 1000;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return second;
	}

	/**
	 * 将传入的字符串,合当前时间做对比
	 * 
	 * @param source
	 * @param format
	 * @return
	 */
	public static QWeightTime compareDateByMillis(Context mContext,
			String source, String format) {
		QWeightTime mQWeightTime = new QWeightTime();
		try {
			Date creatTime = stringToDate(source, format);
			// Empty input is turned into a ParseException so it takes the same fallback as
			// unparseable text.
			if (creatTime == null) {
				throw new ParseException(String.valueOf(source), 0);
			}
			Date nowDate = new Date(System.currentTimeMillis());
			long tempDate = getDateDiffInMilliSeconds(nowDate, creatTime);
			// Truncating division: 26h30m ago gives DAY 1, 3h20m gives HOUR 3, 45s gives JUST.
			// Future times give negative counts.
			long daysTemp = tempDate / (1000 * 60 * 60 * 24);
			if (daysTemp != 0) {
				mQWeightTime.type = QWeightTime.TIMETYPE.DAY;
				mQWeightTime.result = daysTemp;
			} else {
				long hoursTemp = tempDate % (1000 * 60 * 60 * 24)
						/ (1000 * 60 * 60);
				if (hoursTemp != 0) {
					mQWeightTime.type = QWeightTime.TIMETYPE.HOUR;
					mQWeightTime.result = hoursTemp;
				} else {
					long minutesTemp = tempDate % (1000 * 60 * 60)
							/ (1000 * 60);
					if (minutesTemp != 0) {
						mQWeightTime.type = QWeightTime.TIMETYPE.MINUTE;
						mQWeightTime.result = minutesTemp;
					} else {
						mQWeightTime.type = QWeightTime.TIMETYPE.JUST;
						mQWeightTime.result = 0;
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// Any parse failure is reported as JUST with result 0.
			mQWeightTime.type = QWeightTime.TIMETYPE.JUST;
			mQWeightTime.result = 0;
		}
		return mQWeightTime;
	}

	/**
	 * 将的当前秒，合秒做对比
	 * 
	 * @param mContext
	 * @param ms
	 * @return
	 */
	public static QWeightTime compareDateBySeconds(Context mContext, long ms) {
		Date creatTime = new Date(ms);
		// Truncating now to seconds means an ms up to 999 ms ahead of the real time still gives
		// JUST.
		Date nowDate = new Date(getNowSeconds() * 1000);
		long tempDate = getDateDiffInMilliSeconds(nowDate, creatTime);
		long daysTemp = tempDate / (1000 * 60 * 60 * 24);
		QWeightTime mQWeightTime = new QWeightTime();
		if (daysTemp != 0) {
			mQWeightTime.type = QWeightTime.TIMETYPE.DAY;
			mQWeightTime.result = daysTemp;
		} else {
			long hoursTemp = tempDate % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
			if (hoursTemp != 0) {
				mQWeightTime.type = QWeightTime.TIMETYPE.HOUR;
				mQWeightTime.result = hoursTemp;
			} else {
				long minutesTemp = tempDate % (1000 * 60 * 60) / (1000 * 60);
				if (minutesTemp != 0) {
					mQWeightTime.type = QWeightTime.TIMETYPE.MINUTE;
					mQWeightTime.result = minutesTemp;
				} else {
					mQWeightTime.type = QWeightTime.TIMETYPE.JUST;
					mQWeightTime.result = 0;
				}
			}
		}
		return mQWeightTime;
	}

	/**
	 * 获取当前秒
	 * 
	 * @return
	 */
	public static long getNowSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 将日期转成Calendar类型
	 * 
	 * @param date
	 * @return
	 */
	public static Calendar convertDateToCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * 毫秒数获取比较
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static long getDateDiffInMilliSeconds(Date date1, Date date2) {
		Calendar day1 = convertDateToCalendar(date1);
		Calendar day2 = convertDateToCalendar(date2);

		// Positive when date1 is later; the Calendar round trip keeps the same millisecond values.
		return day1.getTimeInMillis() - day2.getTimeInMillis();
	}

}
