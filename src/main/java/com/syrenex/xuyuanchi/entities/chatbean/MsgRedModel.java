package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A red packet message (content type 32): the wish is the content.
 */
public class MsgRedModel extends BaseContentModel {
	private String packetsid;

	public MsgRedModel() {
		setType(32);
	}

	public String getPacketsid() {
		return packetsid;
	}

	public void setPacketsid(String packetsid) {
		this.packetsid = packetsid;
	}
}
