/*
 * Shows a list of AreaEntity as rows of area names. Each inflated row is reused through a holder
 * kept in the view's tag.
 */
package com.syrenex.xuyuanchi.activity.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter {

    public ArrayList<AreaEntity> arrayList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    public AreaAdapter(Context _Context, ArrayList<AreaEntity> _arrayList) {
        this.mLayoutInflater = LayoutInflater.from(_Context);
        // The caller's list is stored by reference and may be null; getCount then returns 0.
        this.arrayList = _arrayList;

    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null list; AreaActivity checks for that before using the item.
        return arrayList == null ? null : arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // No null check is needed here, because rows are requested only when getCount is above 0.
        AreaEntity mAreaEntity = arrayList.get(i);
        AreaViewHodler mAreaViewHodler;
        // A new row is inflated only when there is no recycled view; recycled views already carry
        // their holder in the tag.
        if (view == null) {
            mAreaViewHodler = new AreaViewHodler();
            view = mLayoutInflater.inflate(R.layout.item_area_layout, viewGroup, false);
            mAreaViewHodler.areaTv= (TextView) view.findViewById(R.id.area_tv);

            view.setTag(mAreaViewHodler);
        } else {
            mAreaViewHodler = (AreaViewHodler) view.getTag();
        }


        mAreaViewHodler.areaTv.setText(mAreaEntity.area);


        return view;
    }

    /**
     * Caches the row's TextView so findViewById runs once per inflated row.
     */
    public class AreaViewHodler {
        private TextView areaTv;
    }
}
