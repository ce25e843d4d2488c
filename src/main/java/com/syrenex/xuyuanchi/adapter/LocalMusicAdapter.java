/*
 * List adapter for local music files held as SendFile entries, letting the user choose one of
 * them. Each row shows the file name, a type label derived from that name, the size, the add date
 * and a check icon that reflects is_selected. Row views are cached in a Holder stored in the view
 * tag, which avoids repeated findViewById lookups.
 */
package com.syrenex.xuyuanchi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.entities.FileType;
import com.syrenex.xuyuanchi.entities.SendFile;

import java.util.ArrayList;

public class LocalMusicAdapter extends BaseAdapter {

	/**
	 * The constructor discards this empty list and stores the caller's list instead, so changes to
	 * is_selected are also visible to the caller.
	 */
	private ArrayList<SendFile> mList = new ArrayList<SendFile>();
	private Context mContext;

	public LocalMusicAdapter(Context _mContext, ArrayList<SendFile> _mList) {
		mContext = _mContext;
		mList = _mList;
	}

	/**
	 * For example, with three entries and position 2, entries 0 and 1 end at 0 and entry 2 at 1. A
	 * position past the end throws after all flags have already been cleared.
	 */
	public void setSelectedItem(int position) {
		int lenght = mList.size();
		for (int i = 0; i < lenght; i++) {
			mList.get(i).is_selected = 0;
		}
		mList.get(position).is_selected = 1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SendFile getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SendFile file = getItem(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.local_music_list_item, parent, false);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.file_name);
			holder.fileTypeName = (TextView) convertView.findViewById(R.id.file_type_name);
			holder.select_image = (ImageView) convertView.findViewById(R.id.select_file_type_name);
			holder.sizeTextView = (TextView) convertView.findViewById(R.id.file_size);
			holder.addDateTextView = (TextView) convertView.findViewById(R.id.file_add_date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.select_image.setImageResource(R.drawable.icon_uncheck);
		if (file.is_selected == 1) {
			holder.select_image.setImageResource(R.drawable.icon_checked);
		}

		holder.fileTypeName.setText(FileType.getFileTypeName(file.fileName));
		holder.nameTextView.setText(file.fileName);
		holder.sizeTextView.setText(file.fileSize);
		holder.addDateTextView.setText(file.fileAddDate);
		return convertView;
	}

	class Holder {
		private TextView nameTextView;
		private ImageView select_image;
		private TextView sizeTextView;
		private TextView addDateTextView;
		private TextView fileTypeName;
	}
}
