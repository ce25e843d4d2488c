/*
 * Integer codes for three kinds of collected content: text, image, web page.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

public class CollectType {

	public final static int TEXT = 1;
	public final static int IMAGE = 2;
	public final static int WEBPAGE = 3;
}
