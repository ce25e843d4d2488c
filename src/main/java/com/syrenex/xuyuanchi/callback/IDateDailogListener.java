/*
 * Receives the date and time picked in a dialog, each part as a string.
 */
package com.syrenex.xuyuanchi.callback;

/**
 * 日期选择之
 *
 */
public interface IDateDailogListener {
	void OnDailogChick(String year, String month, String day, String hour,
			String minu);
}
