package com.syrenex.xuyuanchi.entities;

import java.util.Locale;

/**
 * The short type name shown on a file's icon: its extension in capitals.
 */
public class FileType {
	public static String getFileTypeName(String fileName) {
		if (fileName == null || fileName.lastIndexOf(".") == -1) {
			return "";
		}
		return fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase(Locale.US);
	}
}
