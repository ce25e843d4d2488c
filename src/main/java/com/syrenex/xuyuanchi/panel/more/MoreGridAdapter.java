/*
 * Fills one grid page with "more" entries. Each cell shows the entry's image as a button
 * background and its text resource as a label. A tap on the button reports the entry's moreType to
 * the shared IMoreOnClickListener.
 */
package com.syrenex.xuyuanchi.panel.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

import java.util.ArrayList;

public class MoreGridAdapter extends BaseAdapter {

	private LayoutInflater _inflater;
	private IMoreOnClickListener mIMoreOnClickListener;
	private ArrayList<MoreEntity> arrayList;
	
	public MoreGridAdapter(Context context, ArrayList<MoreEntity> _arrayList, IMoreOnClickListener _IMoreOnClickListener){
		arrayList = _arrayList;
		_inflater = LayoutInflater.from(context);
		mIMoreOnClickListener = _IMoreOnClickListener;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the grid shows no cells.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public MoreEntity getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates a new cell only when no recycled view is offered, and keeps its child lookups
		// in a tag so a reused cell skips findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.item_more_layout, parent, false);
			holder.type_btn = (Button)convertView.findViewById(R.id.type_btn);
			holder.type_name = (TextView)convertView.findViewById(R.id.type_name);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.type_btn.setBackgroundResource(arrayList.get(position).imageResourceId);
		holder.type_name.setText(arrayList.get(position).textResourceId);
		// The click listener is set again on each bind because a recycled cell may have held a
		// different position. The final position is read when the tap happens.
		holder.type_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIMoreOnClickListener.onMoreClick(arrayList.get(position).moreType);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the button and label of one cell.
	 */
	class ViewHolder {
		private Button type_btn;
		private TextView type_name;
	}
}
