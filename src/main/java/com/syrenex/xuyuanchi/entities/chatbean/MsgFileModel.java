package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A file message (content type 6): the file is the attachment, an AttachModel; size in bytes.
 */
public class MsgFileModel extends BaseContentModel {
	private String name;
	private String size;

	public MsgFileModel() {
		setType(6);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
