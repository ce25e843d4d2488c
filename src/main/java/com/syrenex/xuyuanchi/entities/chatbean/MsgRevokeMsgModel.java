package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A revoked message (content type 7): the content names the message, from whom it came.
 */
public class MsgRevokeMsgModel extends BaseContentModel {
	private String fromCustId;

	public MsgRevokeMsgModel() {
		setType(7);
	}

	public String getFromCustId() {
		return fromCustId;
	}

	public void setFromCustId(String fromCustId) {
		this.fromCustId = fromCustId;
	}
}
