/*
 * Holds one serializable contribution detail line: its ids, amount, chat and timestamps, on top of
 * the user fields it inherits.
 */
package com.syrenex.xuyuanchi.activity.funds;

import com.syrenex.xuyuanchi.entities.QYXUserEntity;

import java.io.Serializable;

public class FundsInDetailEntity extends QYXUserEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public int contributid;
	public String amount;
	public String chatid;
	public String createtime;
	public String updatetime;
}
