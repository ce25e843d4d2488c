package com.syrenex.xuyuanchi.entities;

/**
 * Progress of a file download, in bytes.
 */
public class DownloadFileEntity {
	public long total;
	public long download_total;
}
