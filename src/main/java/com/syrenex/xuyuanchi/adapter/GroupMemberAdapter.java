/*
 * List adapter for group members that fills each row with the member's nick name and an avatar URL
 * built from the member's cust_id. Row views are reused through a GroupMember holder kept in the
 * view tag.
 */
package com.syrenex.xuyuanchi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.util.ArrayList;

public class GroupMemberAdapter extends BaseAdapter {

	private LayoutInflater _mlLayoutInflater;

	private ArrayList<GroupMemberEntity> mArrayList;

	public GroupMemberAdapter(Context mContext, ArrayList<GroupMemberEntity> mArrayList) {
		// The inflater is obtained once here rather than on every getView call.
		_mlLayoutInflater = LayoutInflater.from(mContext);
		this.mArrayList = mArrayList;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public GroupMemberEntity getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMember gm = null;
		if (convertView == null) {
			gm = new GroupMember();
			convertView = _mlLayoutInflater.inflate(R.layout.item_group_member, parent, false);
			gm.member_avatar = (MaskImageView) convertView.findViewById(R.id.group_member_avatar);
			gm.member_name = (TextView) convertView.findViewById(R.id.group_member_name);
			convertView.setTag(gm);
		} else {
			gm = (GroupMember) convertView.getTag();
		}
		GroupMemberEntity mGroupMemberEntity = getItem(position);
		gm.member_name.setText(mGroupMemberEntity.nick_name);
		// cust_id is converted to a String by concatenation so that it can be passed to
		// getAvatarUrlNormal, with 1 as the second argument. The masked image view receives only
		// the resulting URL.
		gm.member_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(mGroupMemberEntity.cust_id + "", 1));
		return convertView;
	}

	class GroupMember {
		private MaskImageView member_avatar;
		private TextView member_name;

	}
}
