/*
 * Turns the friends found by the contact search into rows of a round avatar and a display name. It
 * uses SortAdapter.getShowName, so names match the sorted contact list. The list is held as given
 * and has no setter here.
 */
package com.syrenex.xuyuanchi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalor.android.entity.FriendEntity;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;

/**
 * Friends found by the contact search: avatar and name (the remark when there is one).
 */
public class UserListAdatper extends BaseAdapter {
	private ArrayList<FriendEntity> mFriends;
	private LayoutInflater mInflater;

	public UserListAdatper(Context context, ArrayList<FriendEntity> friends) {
		mInflater = LayoutInflater.from(context);
		mFriends = friends;
	}

	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; both the avatar and the name are rewritten on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_list_item_layout, parent, false);
		}
		FriendEntity friend = mFriends.get(position);
		((RoundImageView) convertView.findViewById(R.id.user_avatar)).SetUrl(APIConfiguration.getAvatarUrlNormal(
				friend.cust_id, 1));
		((TextView) convertView.findViewById(R.id.user_name)).setText(SortAdapter.getShowName(friend));
		return convertView;
	}
}
