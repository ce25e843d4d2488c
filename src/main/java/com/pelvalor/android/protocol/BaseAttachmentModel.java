package com.pelvalor.android.protocol;

/**
 * An uploaded file a message carries: its server id and hash, and where it lies on this device.
 * BaseContentModel writes it with Gson, so it stays a plain bean.
 */
public class BaseAttachmentModel {

	private String fileId;

	private String fileHash;

	private String fileLocalPath;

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

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}
}
