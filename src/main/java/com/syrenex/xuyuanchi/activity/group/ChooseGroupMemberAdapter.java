/*
 * Backs a member-picking list where each row shows a SelectedFriendEntity's remark name (or its
 * nickname when the remark is empty), its avatar and a check icon chosen from its selectedStatus.
 * The list is held by reference, so status changes the caller makes on those same entity objects
 * appear after notifyDataSetChanged, and isSelected reads them back by cust_id.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.SelectedFriendEntity;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;

public class ChooseGroupMemberAdapter extends BaseAdapter {
	/**
	 * Shared with the caller rather than copied. It may be null, which getCount, getItem and
	 * getItemId treat as an empty list.
	 */
	private ArrayList<SelectedFriendEntity> list;
	private LayoutInflater mInflater;

	public ChooseGroupMemberAdapter(Context _mContext, ArrayList<SelectedFriendEntity> _list) {
		mInflater = LayoutInflater.from(_mContext);
		list = _list;
	}

	public void setData(ArrayList<SelectedFriendEntity> _list) {
		list = _list;
		notifyDataSetChanged();
	}

	// return 2 表示已被选中,
	// 1表示未被选中;
	// 0   表示被置灰;
	public int isSelected(String custId) {
		// Linear scan that returns the status of the first entity with this cust_id. An id absent
		// from the current list, for example one filtered out by a search, reads as 1.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).friend.cust_id.equals(custId)) {
				return list.get(i).selectedStatus;
			}
		}
		return 1; // 未找到，即为不被选中
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectedFriendEntity entity = list.get(position);
		PickFriendsViewHolder holder;
		// Rows are recycled: a view is inflated, and its child lookups cached in a holder, only
		// when convertView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pick_friends_list_item_layout, parent, false);
			holder = new PickFriendsViewHolder();
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.friend_avatar_iv);
			holder.seleced_friend_iv = (ImageView) convertView.findViewById(R.id.selected_friend_iv);
			holder.name = (TextView) convertView.findViewById(R.id.friend_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (PickFriendsViewHolder) convertView.getTag();
		}

		String name = entity.friend.nick_name;
		if (!TextUtils.isEmpty(entity.friend.remarks_name)) {
			name = entity.friend.remarks_name;
		}

		holder.name.setText(name);
		holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(entity.friend.cust_id, 1));
		// Status 2 shows the checked icon and 1 the unchecked icon. Any other value, 0 included,
		// shows the gray icon.
		if (entity.selectedStatus == 2) {
			holder.seleced_friend_iv.setImageResource(R.drawable.icon_checked);
		} else if (entity.selectedStatus == 1) {
			holder.seleced_friend_iv.setImageResource(R.drawable.icon_uncheck);
		} else {
			holder.seleced_friend_iv.setImageResource(R.drawable.icon_gray);
		}
		return convertView;
	}

	private class PickFriendsViewHolder {
		private RoundImageView avatar;
		private ImageView seleced_friend_iv;
		private TextView name;
	}
}
