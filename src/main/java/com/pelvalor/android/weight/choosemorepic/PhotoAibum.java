package com.pelvalor.android.weight.choosemorepic;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One album (folder) of the device's gallery with its pictures.
 */
public class PhotoAibum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName;
	/** MediaStore image id of the picture shown as the album's cover. */
	private long mBitmap;
	private ArrayList<PhotoItem> mBitList;

	public PhotoAibum(String name, long bitmap, ArrayList<PhotoItem> bitList) {
		mName = name;
		mBitmap = bitmap;
		mBitList = bitList;
	}

	public String getName() {
		return mName;
	}

	public long getBitmap() {
		return mBitmap;
	}

	public int getCount() {
		return mBitList.size();
	}

	public ArrayList<PhotoItem> getBitList() {
		return mBitList;
	}
}
