/*
 * Grid adapter over the photos of one PhotoAibum. Each cell is a PhotoGridItem showing a
 * MediaStore micro thumbnail of the photo and a checked state taken from its PhotoItem.
 * setSelectImage keeps at most one photo selected by writing the select flag on the album's own
 * items, so the selection stays with the album object.
 */
package com.syrenex.xuyuanchi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.choosemorepic.PhotoGridItem;

public class LocalImageAdapter extends BaseAdapter {
	private Context context;
	private PhotoAibum aibum;
	/**
	 * This holds only the cell most recently returned by getView; every call overwrites it, so it
	 * does not cache rows.
	 */
	private PhotoGridItem item;

	public LocalImageAdapter(Context context, PhotoAibum aibum) {
		this.context = context;
		this.aibum = aibum;
	}

	public void setSelectImage(int index) {
		int len = aibum.getBitList().size();
		for (int i = 0; i < len; i++) {
			aibum.getBitList().get(i).setSelect(false);
		}
		aibum.getBitList().get(index).setSelect(true);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return aibum.getBitList().size();
	}

	@Override
	public PhotoItem getItem(int position) {
		return aibum.getBitList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			item = new PhotoGridItem(context);
			item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
		} else {
			// Recycled views are cast directly to PhotoGridItem, so the grid must only be given
			// cells from this adapter.
			item = (PhotoGridItem) convertView;
		}

		Bitmap beBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), aibum.getBitList().get(position).getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
		item.SetBitmap(beBitmap);

		boolean b = aibum.getBitList().get(position).isSelect();
		item.setChecked(b);
		return item;
	}
}
