package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A crowdfunding notice (content type 60): the text is the content.
 */
public class MsgCrowdFundsSystemModel extends BaseContentModel {
	private String fundId;

	public MsgCrowdFundsSystemModel() {
		setType(60);
	}

	public String getFundId() {
		return fundId;
	}

	public void setFundId(String fundId) {
		this.fundId = fundId;
	}
}
