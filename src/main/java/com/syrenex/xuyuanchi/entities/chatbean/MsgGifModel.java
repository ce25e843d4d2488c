package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A GIF face message (content type 16): a built-in face by name, or an own sticker's file.
 */
public class MsgGifModel extends BaseContentModel {
	private String gifName;
	private String fileId;
	private String fileHash;

	public MsgGifModel() {
		setType(16);
	}

	public String getGifName() {
		return gifName;
	}

	public void setGifName(String gifName) {
		this.gifName = gifName;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}
}
