package com.pelvalor.android.weight.datepicker.wheelview.adapter;

import android.content.Context;

/**
 * The numbers minValue..maxValue as wheel items, each written with the format (e.g. "%02d") and
 * followed by the label.
 */
public class NumericWheelAdapter {

	private final int mMinValue;
	private final int mMaxValue;
	private final String mFormat;
	private String mLabel = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}

	public String getItemText(int index) {
		int value = mMinValue + index;
		return (mFormat != null ? String.format(mFormat, value) : Integer.toString(value)) + mLabel;
	}
}
