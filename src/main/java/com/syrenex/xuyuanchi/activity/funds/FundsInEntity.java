/*
 * Holds one serializable contribution summary for a chat, with its detail lines in a list.
 */
package com.syrenex.xuyuanchi.activity.funds;

import java.io.Serializable;
import java.util.ArrayList;

public class FundsInEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public int contributid;
	public String chatid;
	public String amount;
	public String createtime;
	public String custid;
	public String totalamount;
	
	/**
	 * Starts as an empty list, so readers need no null check unless the field is reassigned.
	 */
	public ArrayList<FundsInDetailEntity> arrayList = new ArrayList<FundsInDetailEntity>();
}
