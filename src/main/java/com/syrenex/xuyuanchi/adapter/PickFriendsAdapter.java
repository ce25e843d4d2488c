/*
 * Shows friends with a three-state mark: icon_checked for a selectedStatus of 2, icon_uncheck for
 * 1 and icon_gray for any other value. setSelectUser and isSelected find entries by comparing
 * cust_id strings against the same list getView draws from. setSelectUser triggers a redraw so the
 * new mark appears.
 */
package com.syrenex.xuyuanchi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.SelectedFriendEntity;

import java.util.ArrayList;

public class PickFriendsAdapter extends BaseAdapter {
    private ArrayList<SelectedFriendEntity> list;
    private LayoutInflater mInflater;

    public PickFriendsAdapter(Context _mContext, ArrayList<SelectedFriendEntity> _list) {
        mInflater = LayoutInflater.from(_mContext);
        list = _list;
    }

    /**
     * Only the reference is replaced, so later status changes made through setSelectUser are
     * written into the caller's list.
     */
    public void setData(ArrayList<SelectedFriendEntity> _list) {
        list = _list;
        notifyDataSetChanged();
    }

    /**
     * Only the first entry with a matching cust_id is updated; with no match nothing changes, but
     * the list is still redrawn. Unlike getCount, this needs a non-null list.
     */
    public void setSelectUser(String custId, int _selectedStatus) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).friend.cust_id.equals(custId)) {
                list.get(i).selectedStatus = _selectedStatus;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns 1, the status getView draws as unchecked, when no entry has this cust_id.
     */
    public int isSelected(String custId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).friend.cust_id.equals(custId)) {
                return list.get(i).selectedStatus;
            }
        }
        return 1;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked to index into it.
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
        SelectedFriendEntity selectedFriendEntity = list.get(position);
        PickFriendsViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pick_friends_list_item_layout, null);
            holder = new PickFriendsViewHolder();
            holder.avatar = (MaskImageView) convertView.findViewById(R.id.friend_avatar_iv);
            holder.seleced_friend_iv = (ImageView) convertView.findViewById(R.id.selected_friend_iv);
            holder.name = (TextView) convertView.findViewById(R.id.friend_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (PickFriendsViewHolder) convertView.getTag();
        }

        // A non-empty remark name takes precedence over the nickname.
        if (!TextUtils.isEmpty(selectedFriendEntity.friend.remarks_name))
            holder.name.setText(selectedFriendEntity.friend.remarks_name);
        else
            holder.name.setText(selectedFriendEntity.friend.nick_name);
        holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(selectedFriendEntity.friend.cust_id, 1));
        // The mark is set on every bind, so a recycled view never keeps another row's state.
        if (selectedFriendEntity.selectedStatus == 2) {
            holder.seleced_friend_iv.setImageResource(R.drawable.icon_checked);
        } else if (selectedFriendEntity.selectedStatus == 1) {
            holder.seleced_friend_iv.setImageResource(R.drawable.icon_uncheck);
        } else {
            holder.seleced_friend_iv.setImageResource(R.drawable.icon_gray);
        }
        return convertView;
    }

    private class PickFriendsViewHolder {
        private ImageView seleced_friend_iv;
        private MaskImageView avatar;
        private TextView name;
    }
}
