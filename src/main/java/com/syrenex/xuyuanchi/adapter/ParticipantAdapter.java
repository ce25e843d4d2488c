/*
 * Adapts a list of group members into avatar-and-name cells, optionally followed by blank entries
 * that render as add and delete buttons. When joinStatus is 1, addDel appends one blank entry for
 * everyone plus a second for the creator. getView treats any entry with a cust_id of 0 as one of
 * these and picks its icon by its distance from the end of the list. setData and addData both keep
 * the blank entries last.
 */
package com.syrenex.xuyuanchi.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ParticipantAdapter extends QuaviViaAdapter {

    private LayoutInflater inflate;
    private boolean _isCreator;
    private int _joinStatus;
    public List<GroupMemberEntity> participants = new ArrayList<GroupMemberEntity>();

    public ParticipantAdapter(Activity _activity, List<GroupMemberEntity> _data, boolean isCreator, int joinStatus) {
        inflate = LayoutInflater.from(_activity);
        _isCreator = isCreator;
        _joinStatus = joinStatus;
        // The caller's list is kept by reference, so the blank entries that addDel appends also
        // appear in that list.
        participants = _data;
        addDel();
    }

    public int setData(List<GroupMemberEntity> _data) {
        participants = _data;
        addDel();
        notifyDataSetChanged();
        // The returned count includes the blank entries; for example, three members for a creator
        // with joinStatus 1 returns 5.
        return participants.size();
    }

    /**
     * New members go after the existing members and before any placeholders. getView picks the add
     * and delete icons by their distance from the end of the list.
     */
    public void addData(List<GroupMemberEntity> _data) {
        // This must equal the number of entries addDel appended. For example, a creator with
        // joinStatus 1 and three members has size 5, so two new members go in at index 3 and the
        // blank entries move to 5 and 6.
        int placeholders = _joinStatus == 1 ? (_isCreator ? 2 : 1) : 0;
        participants.addAll(participants.size() - placeholders, _data);
        notifyDataSetChanged();
    }

    private void addDel() {
        if (_isCreator && _joinStatus == 1) {
            GroupMemberEntity participant = new GroupMemberEntity();
            participants.add(participant);
        }
        if (_joinStatus == 1) {
            GroupMemberEntity participant = new GroupMemberEntity();
            participants.add(participant);

        }
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public GroupMemberEntity getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TalkDetailViewHolder holder = null;
        if (convertView == null) {
            holder = new TalkDetailViewHolder();
            convertView = inflate.inflate(R.layout.friend_info_for_talk_detail, parent,
                    false);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.icon_creator_iv = (ImageView) convertView.findViewById(R.id.icon_creator_iv);
            convertView.setTag(holder);
        } else {
            holder = (TalkDetailViewHolder) convertView.getTag();
        }
        GroupMemberEntity participantEntity = participants.get(position);
        // Reset first, because a recycled view still shows the previous row's name and avatar.
        holder.name.setText("");
        holder.avatar.SetSrc(R.drawable.default_avatar);
        if (participantEntity.cust_id == 0)   //显示“＋”选项
        {
            // For the creator, the last entry gets the delete icon and the one before it the add
            // icon; for others, only the final entry gets the add icon. A zero-id entry anywhere
            // else keeps the default avatar and an empty name.
            if (_isCreator) {
                if (position == participants.size() - 1) {
                    holder.avatar.SetSrc(R.drawable.icon_delete);
                } else if (position == participants.size() - 2) {
                    holder.avatar.SetSrc(R.drawable.icon_add);
                } else if (position == participants.size() - 1) {
                    holder.avatar.SetSrc(R.drawable.icon_add);
                }
            } else {
                if (position == participants.size() - 1) {
                    holder.avatar.SetSrc(R.drawable.icon_add);
                }
            }
        } else {
            holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal("" + participantEntity.cust_id, 1));
            // A non-empty remark name stored in the app config replaces the nickname sent with the
            // member.
            String name = QYXApplication.config.getFriendsRemarkName("" + participantEntity.cust_id);
            if (TextUtils.isEmpty(name))
                holder.name.setText(participantEntity.nick_name);
            else
                holder.name.setText(name);
        }
        // The badge depends only on index 0, not on any field of the entry.
        if (position == 0)
            holder.icon_creator_iv.setVisibility(View.VISIBLE);
        else
            holder.icon_creator_iv.setVisibility(View.GONE);
        holder.avatar.setVisibility(View.VISIBLE);

        return convertView;
    }

    private class TalkDetailViewHolder {
        private ImageView icon_creator_iv;
        public RoundImageView avatar;
        public TextView name;
    }
}
