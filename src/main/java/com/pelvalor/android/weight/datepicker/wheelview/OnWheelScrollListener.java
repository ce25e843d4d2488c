package com.pelvalor.android.weight.datepicker.wheelview;

/**
 * Told when a WheelView starts following a drag and when it has settled on an item.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
