/*
 * Binds user search results to rows showing avatar, nickname and signature. Each row's child views
 * are kept in a holder stored as the view's tag, so a recycled row skips the lookups.
 */
package com.syrenex.xuyuanchi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;

public class SearchResultUserListAdatper extends BaseAdapter {
    private ArrayList<QYXUserEntity> list;
    private LayoutInflater mInflater;

    public SearchResultUserListAdatper(Context context, ArrayList<QYXUserEntity> _list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = _list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, which keeps getView from calling get on it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position always falls in the range getCount reported, so this lookup stays within
        // the list.
        QYXUserEntity user = list.get(position);
        UserViewHodler hodler = null;
        if (convertView == null) {
            hodler = new UserViewHodler();
            convertView = mInflater.inflate(R.layout.user_list_item_layout, null);
            hodler.avatar = (RoundImageView) convertView.findViewById(R.id.user_avatar);
            hodler.name = (TextView) convertView.findViewById(R.id.user_name);
            hodler.user_signature = (TextView) convertView.findViewById(R.id.user_signature);
            convertView.setTag(hodler);
        } else {
            hodler = (UserViewHodler) convertView.getTag();
        }

        // Avatar, name and signature are all rebound on each call, so a recycled row never keeps
        // another user's image or text.
        hodler.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(user.custid, 1));
        hodler.name.setText(user.nickname);
        hodler.user_signature.setText(user.signature);
        return convertView;
    }

    class UserViewHodler {
        private RoundImageView avatar;
        private TextView name;
        private TextView user_signature;
    }
}
