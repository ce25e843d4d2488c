/*
 * Crowdfunding content whose constructor sets type 28. The amount and fund id are kept as strings
 * exactly as given, so their format is left to whoever sets and reads them.
 */
package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A crowdfunding message (content type 28): the memo is the content.
 */
public class MsgCrowdFundsModel extends BaseContentModel {
	private String amount;
	private String fundId;

	public MsgCrowdFundsModel() {
		setType(28);
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getFundId() {
		return fundId;
	}

	public void setFundId(String fundId) {
		this.fundId = fundId;
	}
}
