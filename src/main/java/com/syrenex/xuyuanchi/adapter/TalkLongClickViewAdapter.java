/*
 * Supplies the rows of a long-press menu, one text label per TalkLongClickViewEntity. The list is
 * owned by the caller and exposed through the public arrayList field.
 */
package com.syrenex.xuyuanchi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.entities.TalkLongClickViewEntity;

import java.util.ArrayList;

public class TalkLongClickViewAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater = null;

    public ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();

    public TalkLongClickViewAdapter(Context _Context, ArrayList<TalkLongClickViewEntity> _arrayList) {
        this.arrayList = _arrayList;
        mLayoutInflater = LayoutInflater.from(_Context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView never reaches its unguarded get.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList == null ? null : arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TalkLongClickViewEntity mTalkLongClickViewEntity = arrayList.get(position);
        TalkLongClickViewHodler clickViewHodler = null;
        if (convertView == null) {
            clickViewHodler = new TalkLongClickViewHodler();
            convertView = mLayoutInflater.inflate(R.layout.custom_contenxt_menu_item, parent, false);
            clickViewHodler.name_textview = (TextView) convertView.findViewById(R.id.type_name);
            convertView.setTag(clickViewHodler);
        } else {
            clickViewHodler = (TalkLongClickViewHodler) convertView.getTag();
        }
        // The entity's resourceId is passed straight to setText; if it is an int, Android looks it
        // up as a string resource instead of printing the number.
        clickViewHodler.name_textview.setText(mTalkLongClickViewEntity.resourceId);
        return convertView;
    }

    private class TalkLongClickViewHodler {
        private TextView name_textview;
    }
}
