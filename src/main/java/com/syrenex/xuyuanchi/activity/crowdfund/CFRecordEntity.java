/*
 * One crowdfund contribution; CFRecordAdapter shows its fields and the detail screen sums its
 * amount.
 */
package com.syrenex.xuyuanchi.activity.crowdfund;

import java.io.Serializable;

public class CFRecordEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String amount;
	public String nickname;
	public String custid;
	public String createtime;
	public int fundid;
	public int id;
	public int ismax;
	
}
