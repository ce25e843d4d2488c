/*
 * Turns a Date into a short localized label relative to the device's current time, picked by how
 * recent the date is: today, yesterday, this week, this year, or older. The two public generators
 * share the same branches and differ only in whether seconds appear. Both add morning, noon,
 * afternoon or evening wording through getTimeSectionString and a weekday name through
 * getWeekDateString, all read from string resources through the application context.
 */
package com.syrenex.xuyuanchi.utilities;

import com.pelvalor.android.utilities.DateTimeUtility;
import com.pelvalor.android.utilities.TimeUtility;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

public class QyxDateUtils
{    
	/**
     * 根据当前用户的系统时间，生成响应的时间字符串
     * @param targetDatetime 目标日期时间
     * @return 响应的时间字符串
     */
    public static String generateDateTimeSecondString(Date targetDatetime)
    {
    	String result = "";
    	Date currentDatetime = new Date(System.currentTimeMillis());
    	
    	String currentDateString = DateTimeUtility.getDateTimeString(currentDatetime, "yyyy-MM-dd");
    	String targetDateString = DateTimeUtility.getDateTimeString(targetDatetime, "yyyy-MM-dd");
    	
    	Calendar targetCalendar = DateTimeUtility.convertDateToCalendar(targetDatetime);
    	// Branches are tested in order, so a date that is today or yesterday never reaches the
    	// week test even when it falls after the week's first day. Days are compared as yyyy-MM-dd
    	// strings, so only the calendar day matters, not a 24-hour span.
    	if(currentDateString.equals(targetDateString))
		{
    		result = getTimeSectionString(DateTimeUtility.getDateTimeString(targetDatetime,"HH:mm:ss"),targetCalendar);
		}
		else if(DateTimeUtility.getDateTimeString(TimeUtility.getYesterdayCalendar().getTime(), "yyyy-MM-dd").equals(targetDateString))
		{
			result = QYXApplication.getAppContext().getResources().getString(R.string.yesterday) +
					getTimeSectionString(DateTimeUtility.getDateTimeString(targetDatetime,"HH:mm:ss"),targetCalendar);
		}
		else if(targetDatetime.getTime() > TimeUtility.getFirstDayOfWeekCalendar().getTime().getTime())
		{
			// Within the current week, the weekday name and a space come before the time section,
			// e.g. Tuesday 14:05:09 gives the Tuesday string, a space, then the afternoon text
			// formatted with "14:05:09".
			result = getWeekDateString(targetCalendar) + " " + getTimeSectionString(DateTimeUtility.getDateTimeString(targetDatetime,"HH:mm:ss"),targetCalendar);
		}
		else if(targetCalendar.get(Calendar.YEAR) == DateTimeUtility.convertDateToCalendar(currentDatetime).get(Calendar.YEAR))
		{		
			// Earlier this year shows month, day and time with no section wording; any other year
			// shows only the yyyy-MM-dd date.
			result = DateTimeUtility.getDateTimeString(targetDatetime, "MM-dd HH:mm:ss");
		}
		else
		{
			result = targetDateString;
		}
    	
    	return result;
    }

    /**
     * 根据当前用户的系统时间，生成响应的时间字符串
     * @param targetDatetime 目标日期时间
     * @return 响应的时间字符串
     */
    public static String generateDateTimeString(Date targetDatetime)
    {
    	String result = "";
    	Date currentDatetime = new Date(System.currentTimeMillis());
    	
    	String currentDateString = DateTimeUtility.getDateTimeString(currentDatetime, "yyyy-MM-dd");
    	String targetDateString = DateTimeUtility.getDateTimeString(targetDatetime, "yyyy-MM-dd");
    	
    	Calendar targetCalendar = DateTimeUtility.convertDateToCalendar(targetDatetime);

		// Same branch order as generateDateTimeSecondString, but every time uses HH:mm, e.g. 09:30
		// today gives the morning text formatted with "09:30".
		if(currentDateString.equals(targetDateString))
		{
			result = getTimeSectionString(DateTimeUtility.getDateTimeString(targetDatetime,"HH:mm"),targetCalendar);
		}
		else if(DateTimeUtility.getDateTimeString(TimeUtility.getYesterdayCalendar().getTime(), "yyyy-MM-dd").equals(targetDateString))
		{
			result = QYXApplication.getAppContext().getResources().getString(R.string.yesterday) +
					 getTimeSectionString(DateTimeUtility.getDateTimeString(targetDatetime,"HH:mm"),targetCalendar);
		}
		else if(targetDatetime.getTime() > TimeUtility.getFirstDayOfWeekCalendar().getTime().getTime())
		{
			result = getWeekDateString(targetCalendar) + " " + getTimeSectionString(DateTimeUtility.getDateTimeString(targetDatetime,"HH:mm"),targetCalendar);
		}
		else if(targetCalendar.get(Calendar.YEAR) == DateTimeUtility.convertDateToCalendar(currentDatetime).get(Calendar.YEAR))
		{		
			result = DateTimeUtility.getDateTimeString(targetDatetime, "MM-dd HH:mm");
		}
		else
		{
			result = targetDateString;
		}
    	
    	return result;
    }
    
    /**
     * 根据时间获得上午\中午\下午\晚上
     * @param targetTime
     * @param targetCalendar
     * @return 上午\中午\下午\晚上
     */
    private static String getTimeSectionString(String targetTime,Calendar targetCalendar)
    {
    	String result = "";
    	
    	// The section comes from the calendar's hour, not from targetTime: hours 0-11 give
    	// morning, 12 noon, 13-17 afternoon, and 18-23 evening.
    	int hour = targetCalendar.get(Calendar.HOUR_OF_DAY);
    	if(hour<12){
    		result = QYXApplication.getAppContext().getResources().getString(R.string.morning);
    	}else if(hour >= 12 && hour < 13){
    		result = QYXApplication.getAppContext().getResources().getString(R.string.noon);
    	}else if(hour >= 13 && hour < 18){
    		result = QYXApplication.getAppContext().getResources().getString(R.string.afternoon);
    	}else{
    		result = QYXApplication.getAppContext().getResources().getString(R.string.evening);
    	}
    	// The chosen resource is used as a MessageFormat pattern, so targetTime appears wherever
    	// the pattern has a {0} placeholder; a resource without one leaves the time out.
    	result = MessageFormat.format(result, targetTime);

    	return result;
    }
    
    /**
     * 根据Calendar生成对应的周日期
     * @param targetCalendar
     */
    public static String getWeekDateString(Calendar targetCalendar)
    {
    	String strFirstDateTime = "";	
    	
     	// The DAY_OF_WEEK value selects the resource; if no case matches, the empty string is
     	// returned.
     	int weekDayOfFirstCalendar = targetCalendar.get(Calendar.DAY_OF_WEEK);
     	
     	switch(weekDayOfFirstCalendar)
     	{
     		case Calendar.SUNDAY:
     			strFirstDateTime = QYXApplication.getAppContext().getResources().getString(R.string.Sunday);
     			break; 
     		case Calendar.MONDAY:
     			strFirstDateTime = QYXApplication.getAppContext().getResources().getString(R.string.Monday);
     			break; 
     		case Calendar.TUESDAY:
     			strFirstDateTime = QYXApplication.getAppContext().getResources().getString(R.string.Tuesday);
     			break; 
     		case Calendar.WEDNESDAY:
     			strFirstDateTime = QYXApplication.getAppContext().getResources().getString(R.string.Wednesday);
     			break; 
     		case Calendar.THURSDAY:
     			strFirstDateTime = QYXApplication.getAppContext().getResources().getString(R.string.Thursday);
     			break; 
     		case Calendar.FRIDAY:
     			strFirstDateTime = QYXApplication.getAppContext().getResources().getString(R.string.Friday);
     			break; 
     		case Calendar.SATURDAY:
     			strFirstDateTime = QYXApplication.getAppContext().getResources().getString(R.string.Saturday);
     			break; 
     	}
     	
     	return strFirstDateTime;
    }
}
