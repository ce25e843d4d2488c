/*
 * Backs a list of group search results, where each row shows a group's avatar, name and member
 * count, plus a status label when is_admin is 1. The adapter holds a reference to the caller's
 * list. setData swaps that reference and addData appends into it, and both redraw the list.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;

/***
 * 搜索群结果适配器
 *
 *
 */
public class SearchGroupResultAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private ArrayList<GroupTalkEntity> groups;

	public SearchGroupResultAdapter(Context mContext,
			ArrayList<GroupTalkEntity> _groups) {
		this.inflater = LayoutInflater.from(mContext);
		this.groups = _groups;
	}

	/**
	 * Appends into the list object currently held, so the list the caller passed in earlier grows
	 * as well.
	 */
	public void addData(ArrayList<GroupTalkEntity> _groups) {
		this.groups.addAll(_groups);
		this.notifyDataSetChanged();
	}

	public void setData(ArrayList<GroupTalkEntity> _groups) {
		this.groups = _groups;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups == null ? 0 : groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return groups == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGroupsViewHolder holder;
		GroupTalkEntity gt = groups.get(position);
		// Rows are inflated once and their views are cached in a holder on the tag, so recycled
		// rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new MyGroupsViewHolder();
			convertView = inflater.inflate(R.layout.search_groups_list_item,
					parent, false);
			holder.iv = (RoundImageView) convertView
					.findViewById(R.id.my_groups_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.my_groups_name);
			holder.size = (TextView) convertView.findViewById(R.id.group_size);
			holder.joinStatus = (TextView) convertView
					.findViewById(R.id.join_status);
			convertView.setTag(holder);
		} else {
			holder = (MyGroupsViewHolder) convertView.getTag();
		}
		// set data to each item
		holder.name.setText(gt.group_name);
		String imageUrl = APIConfiguration.getAvatarUrlNormal(
				String.valueOf(gt.group_id), 2);
		holder.iv.SetUrl(imageUrl);
		// Shows current over maximum members, for example 12/200.
		holder.size.setText(gt.has_count + "/" + gt.max_count);
		if (gt.is_admin == 1) {
			holder.joinStatus.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the label's space in the row when it is hidden.
			holder.joinStatus.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class MyGroupsViewHolder {
		private RoundImageView iv;
		private TextView name;
		private TextView size;
		private TextView joinStatus;
	}

}
