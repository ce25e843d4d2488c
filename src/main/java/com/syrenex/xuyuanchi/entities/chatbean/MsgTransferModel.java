/*
 * Transfer content, with type 29 set by the constructor. The memo is its own field beside the
 * amount and the turnover id, and all three are strings stored as given.
 */
package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A transfer message (content type 29).
 */
public class MsgTransferModel extends BaseContentModel {
	private String amount;
	private String turnoverid;
	private String memo;

	public MsgTransferModel() {
		setType(29);
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTurnoverid() {
		return turnoverid;
	}

	public void setTurnoverid(String turnoverid) {
		this.turnoverid = turnoverid;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
