/*
 * Holds one praising user's customer id and nickname.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

public class Praise {
	public String custid;
	public String nickname;
}
