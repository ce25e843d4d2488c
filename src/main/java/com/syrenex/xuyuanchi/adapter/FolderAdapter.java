/*
 * List adapter for browsing a folder's SendFile entries. Each row shows the name and one icon that
 * depends on two flags. Folders (is_file 0) get the folder icon and a visible is_file_image view,
 * files get a checkbox icon. setSelectedItem marks a single entry as selected and refreshes the
 * list.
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
import com.syrenex.xuyuanchi.entities.SendFile;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {

	private ArrayList<SendFile> _list = null;

	private Context _mContext;

	public FolderAdapter(ArrayList<SendFile> _listItems, Context mContext) {
		this._list = _listItems;
		this._mContext = mContext;
	}

	/**
	 * This follows the same single-selection rule as the other file lists: all flags go to 0, then
	 * the given position goes to 1.
	 */
	public void setSelectedItem(int position) {
		int lenght = _list.size();
		for (int i = 0; i < lenght; i++) {
			_list.get(i).is_selected = 0;
		}
		_list.get(position).is_selected = 1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public SendFile getItem(int position) {
		return _list.get(position);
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
			convertView = LayoutInflater.from(_mContext).inflate(R.layout.file_sd_card_item, null);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.file_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.selected_image);
			holder.is_file_image =(ImageView) convertView.findViewById(R.id.is_file_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Visibility and icon are reset on each bind so that a recycled row drops the state of the
		// entry it showed before.
		holder.imageView.setVisibility(View.VISIBLE);
		holder.imageView.setImageResource(R.drawable.icon_uncheck);
		if(file.is_file==0){
			holder.is_file_image.setVisibility(View.VISIBLE);
			holder.imageView.setImageResource(R.drawable.ic_folder);
		}else{
			holder.is_file_image.setVisibility(View.GONE);
			holder.imageView.setImageResource(R.drawable.icon_uncheck);
		}
		// Selection takes priority over the type icon: a selected folder shows the checked icon
		// instead of the folder icon, while is_file_image stays visible.
		if(file.is_selected==1){
			holder.imageView.setImageResource(R.drawable.icon_checked);
		}
		holder.nameTextView.setText(file.fileName);
		return convertView;
	}

	class Holder {
		private TextView nameTextView;
		private ImageView imageView;
		private ImageView is_file_image;
	}
}
