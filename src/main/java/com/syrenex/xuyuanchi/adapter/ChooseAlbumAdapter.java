/*
 * List adapter that shows one row per photo album. Each row holds the album's name, its image
 * count in parentheses and a micro thumbnail of the image that the album's getBitmap value
 * identifies. Rows are recycled through a Holder stored in each view's tag.
 */
package com.syrenex.xuyuanchi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.syrenex.xuyuanchi.R;

import java.util.ArrayList;

public class ChooseAlbumAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The constructor replaces this initial list with its argument, so the adapter reads the
	 * caller's list directly.
	 */
	private ArrayList<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();

	public ChooseAlbumAdapter(Context _Context, ArrayList<PhotoAibum> _AibumList) {
		mContext = _Context;
		aibumList = _AibumList;
	}

	@Override
	public int getCount() {
		return aibumList.size();
	}

	@Override
	public PhotoAibum getItem(int position) {
		return aibumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoAibum aibum = getItem(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_album_list_item, parent, false);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.album_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.album_first_image);
			holder.countTextView = (TextView) convertView.findViewById(R.id.album_image_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The thumbnail is fetched from MediaStore synchronously on every bind, with getBitmap()
		// used as the original image id. MICRO_KIND requests the smallest thumbnail size.
		Bitmap beBitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), aibumList.get(position).getBitmap(), MediaStore.Images.Thumbnails.MICRO_KIND, null);

		holder.imageView.setImageBitmap(beBitmap);

		holder.nameTextView.setText(aibum.getName());
		// An album with 7 images shows "(7)".
		holder.countTextView.setText("(" + aibum.getCount() + ")");
		return convertView;
	}

	class Holder {
		private TextView nameTextView;
		private TextView countTextView;
		private ImageView imageView;
	}
}
