/*
 * Contact card content. The constructor fixes the content type at 31, and the card's customer id,
 * name and card type are plain fields read and written through accessors with no checks.
 */
package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A contact card message (content type 31).
 */
public class MsgCradModel extends BaseContentModel {
	private String custId;
	private String custName;
	/**
	 * Its values are not interpreted here; it reads 0 until set.
	 */
	private int cradType;

	public MsgCradModel() {
		setType(31);
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public int getCradType() {
		return cradType;
	}

	public void setCradType(int cradType) {
		this.cradType = cradType;
	}
}
