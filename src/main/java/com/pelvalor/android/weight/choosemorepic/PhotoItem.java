package com.pelvalor.android.weight.choosemorepic;

import java.io.Serializable;

/**
 * One picture of the device's gallery, as the picture chooser lists and returns it.
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long mPhotoID;
	private String mPath;
	private String mName;
	/** Readable size, e.g. "1.2M". */
	private String mSize;
	private boolean mSelect;

	public PhotoItem(long photoID, String path, String name, String size) {
		mPhotoID = photoID;
		mPath = path;
		mName = name;
		mSize = size;
	}

	public long getPhotoID() {
		return mPhotoID;
	}

	public String getPath() {
		return mPath;
	}

	public String getName() {
		return mName;
	}

	public String getSize() {
		return mSize;
	}

	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean select) {
		mSelect = select;
	}
}
