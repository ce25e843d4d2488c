/*
 * Integer codes for three kinds of favorite: text, image and web page.
 */
package com.syrenex.xuyuanchi.activity.mycollect;

public class CollectType {

	public static final int TEXT = 1;
	public static final int IMAGE = 2;
	public static final int WEBPAGE = 3;
}
