/*
 * Holds one fund-cost record, filled field by field in GetChatFeeTurnoverInvokeItem.desEntity and
 * listed in the cost ListView.
 */
package com.syrenex.xuyuanchi.activity.funds;

import java.io.Serializable;

public class FundsOutEntity implements Serializable {

	private static final long	serialVersionUID	= 1L;
	public int					id;
	public String				amount;
	public String				chatid;
	public String				custid;
	public String				direction;
	public String				content;
	public String				createtime;
}
