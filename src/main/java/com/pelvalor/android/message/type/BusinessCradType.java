package com.pelvalor.android.message.type;

/***
 * 名片类型
 * 
 * 
 */
public class BusinessCradType {
	/**
	 * 个人名片
	 * 
	 */
	public static final int PERSONAL_CRAD = 1;

	/**
	 * 公众号名片
	 */
	public static final int PUBLIC_NUM_CRAD = 2;
}
