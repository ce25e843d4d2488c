/*
 * Result of QyxWeightTimeUtils comparisons: the unit chosen and its count.
 */
package com.pelvalor.android.weight.utils;

/**
 *
 * @Description: 时间的返回model
 */
public class QWeightTime {

	public static enum TIMETYPE {
		DAY, HOUR, MINUTE, JUST
	}

	/**
	 * 类型
	 */
	public TIMETYPE type;

	/**
	 * 结果----单位计算结果
	 */
	public long result;

}
