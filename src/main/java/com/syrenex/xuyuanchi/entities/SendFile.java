/*
 * Holds a file's name, path, display size, date and flags, and can be passed between components as
 * a Parcelable. getFileSize turns a byte count into display text.
 */
package com.syrenex.xuyuanchi.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

/**
 * A file chosen to be sent, or found among the downloaded ones.
 */
public class SendFile implements Parcelable {
	public String fileName;
	public String filePath;
	/** The size as shown, e.g. "1.5MB". */
	public String fileSize;
	public String fileAddDate;
	/** 0 for a folder. */
	public int is_file;
	public int is_selected;

	public SendFile() {
	}

	/**
	 * A size in bytes as shown to the user.
	 */
	public String getFileSize(String bytes) {
		double size;
		try {
			// Any input that cannot be parsed, including null, yields an empty string.
			size = Double.parseDouble(bytes);
		} catch (Exception e) {
			return "";
		}
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		// For example, "1572864" becomes 1536 KB, then 1.5 MB, giving "1.5MB". The loop stops at
		// GB, so larger sizes show as many GB, with at most two decimals.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new DecimalFormat("#.##").format(size) + units[unit];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields are written in the same order that createFromParcel reads them; adding a
		// field means changing both.
		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeString(fileSize);
		dest.writeString(fileAddDate);
		dest.writeInt(is_file);
		dest.writeInt(is_selected);
	}

	public static final Creator<SendFile> CREATOR = new Creator<SendFile>() {
		@Override
		public SendFile createFromParcel(Parcel source) {
			SendFile file = new SendFile();
			file.fileName = source.readString();
			file.filePath = source.readString();
			file.fileSize = source.readString();
			file.fileAddDate = source.readString();
			file.is_file = source.readInt();
			file.is_selected = source.readInt();
			return file;
		}

		@Override
		public SendFile[] newArray(int size) {
			return new SendFile[size];
		}
	};
}
