/*
 * Holds one transfer record as parsed by GetTransferDetailInvokItem. Amounts and the time stay as
 * text, and the f-prefixed fields are the ones TransferDetailActivity displays.
 */
package com.syrenex.xuyuanchi.activity.transfer;

import java.io.Serializable;

/**
 * 转账实体
 * 
 */
public class TransferEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String subject;
	public String amount;
	public String memo;
	public String createtime;
	public String nickname;
	public String mobile;
	public String fnickname;
	public String fmobile;
	public String leftamount;
	public String turnoverid;

	public long custid, fcustid;

}
