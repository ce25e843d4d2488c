/*
 * Holds the server's answer to an uploaded file. fileId and fileHash start as empty strings, so
 * their getters return non-null until a setter stores null. Status, message, name and size have
 * setters only.
 */
package com.syrenex.xuyuanchi.entities;

/**
 * The answer to an uploaded file.
 */
public class SendFileResult {
	private int status;
	private String msg;
	private String fileId = "";
	private String fileHash = "";
	private String fileName;
	private String fileSize;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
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

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
