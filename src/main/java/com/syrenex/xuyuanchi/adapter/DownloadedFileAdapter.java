/*
 * List adapter for SendFile entries that lets the user pick one file at a time. setSelectFile
 * rewrites the is_selected flags in the shared list and refreshes the view. getView then draws a
 * checked or unchecked icon from that flag beside the name, type label, size and add date.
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

public class DownloadedFileAdapter extends BaseAdapter {

	private ArrayList<SendFile> mList;
	private Context mContext;

	public DownloadedFileAdapter(ArrayList<SendFile> _list, Context _context) {
		mContext = _context;
		mList = _list;
	}

	/**
	 * Every flag is set to 0 before the chosen one is set to 1, so at most one entry is marked. An
	 * index outside the list throws after the flags are already cleared, which leaves nothing
	 * selected.
	 */
	public void setSelectFile(int index) {
		int lenght = mList.size();
		for (int i = 0; i < lenght; i++) {
			mList.get(i).is_selected = 0;
		}
		mList.get(index).is_selected = 1;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.download_file_list_item, parent, false);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.download_file_name);
			holder.fileTypeName = (TextView) convertView.findViewById(R.id.file_type_name);
			holder.select_image = (ImageView) convertView.findViewById(R.id.download_select_file_image);
			holder.sizeTextView = (TextView) convertView.findViewById(R.id.download_file_size);
			holder.addDateTextView = (TextView) convertView.findViewById(R.id.download_file_add_date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The unchecked icon is set first on every bind because a recycled row may still show the
		// checked icon of the item it held before.
		holder.select_image.setImageResource(R.drawable.icon_uncheck);
		if (file.is_selected == 1) {
			holder.select_image.setImageResource(R.drawable.icon_checked);
		}

		// The type label is derived only from the file name, through FileType.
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
