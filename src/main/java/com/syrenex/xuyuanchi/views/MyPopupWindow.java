/*
 * Shows a popup menu of PopupEntity rows, each an icon plus text, in a list half the screen wide.
 * Tapping a row passes its type to the IPopupWindowListener and dismisses the popup. The
 * constructor stores the listener, context and list, sets focus and outside-touch behaviour,
 * inflates the layout, and then calls initUI to bind the adapter. mContext must be assigned before
 * setContentView and initUI, because both read it. show(anchor) positions the popup from the
 * anchor's on-screen coordinates.
 */
package com.syrenex.xuyuanchi.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.pelvalor.android.weight.view.MyListView;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.callback.IPopupWindowListener;
import com.syrenex.xuyuanchi.entities.PopupEntity;

import java.util.ArrayList;

public class MyPopupWindow extends PopupWindow {

    /**
     * Reused for the anchor's on-screen bounds, which show computes before placing the popup.
     */
    private Rect mRect = new Rect();

    /**
     * Reused x/y buffer filled by getLocationOnScreen in show.
     */
    private final int[] mLocation = new int[2];

    /**
     * Gravity 0 (NO_GRAVITY) makes showAtLocation treat x and y as offsets from the screen's
     * top-left.
     */
    private int popupGravity = 0;
    private ArrayList<PopupEntity> arrayList = new ArrayList<>();
    private LayoutInflater layoutInflater = null;
    private IPopupWindowListener iPopupWindowListener;

    public MyPopupWindow(Context context, ArrayList<PopupEntity> _arrayList, IPopupWindowListener _IPopupWindowListener) {
        super(context);
        iPopupWindowListener = _IPopupWindowListener;
        // Assigned here because setContentView and initUI, called below, both read mContext.
        mContext = context;
        arrayList = _arrayList;
        layoutInflater = LayoutInflater.from(context);
        setFocusable(true);
        setTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setOutsideTouchable(true);

        // A non-null background is what lets outside touches and the back key dismiss the popup on
        // older Android versions.
        setBackgroundDrawable(new BitmapDrawable());

        setContentView(LayoutInflater.from(mContext).inflate(R.layout.layout_relations_pop, null));
        initUI();
    }

    private void initUI() {
        PopAdapter mAdapter = new PopAdapter();

        // The context must be an Activity, or this cast throws ClassCastException.
        int width = QyxWeightDensityUtils.getScreenWidth((Activity) mContext);
        MyListView listview = (MyListView) getContentView().findViewById(R.id.listview);
        ViewGroup.LayoutParams lp = listview.getLayoutParams();
        // Half the screen width, so a 1080px-wide screen gives a 540px-wide list.
        lp.width = width / 2;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        listview.setLayoutParams(lp);
        listview.setAdapter(mAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupEntity popupEntity = (PopupEntity) parent.getAdapter().getItem(position);
                // getItem returns null only when the list is null; then no callback fires and the
                // popup stays open.
                if (popupEntity != null) {
                    iPopupWindowListener.itemClick(popupEntity.type);
                    MyPopupWindow.this.dismiss();
                }
            }
        });
    }

    private Context mContext;

    /**
     * Shows the popup window below the passed in view, shifted to the left.
     *
     * @param anchor Anchor to use for positioning the popup window.
     */
    public void show(View anchor) {
        anchor.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());

        // Example at density 3: an anchor at x=500, y=200 and 48px tall gives x = 500 - 330 = 170
        // and y = 248 - 21 = 227, so the popup sits left of the anchor and slightly overlaps its
        // bottom edge.
        showAtLocation(anchor, popupGravity,
                mLocation[0] - QyxWeightDensityUtils.dp2px(mContext, 110),
                mRect.bottom + QyxWeightDensityUtils.dp2px(mContext, -7));
    }

    private class PopAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is never asked for a position.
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
            PopupEntity popupEntity = arrayList.get(position);
            PopViewHodler hodler;
            // Recycled rows reuse the holder stored in their tag and skip inflation and the
            // findViewById lookups.
            if (convertView == null) {
                hodler = new PopViewHodler();
                convertView = layoutInflater.inflate(R.layout.item_pop_layout, null);
                hodler.pop_tv = (TextView) convertView.findViewById(R.id.pop_tv);
                hodler.pop_iv = (ImageView) convertView.findViewById(R.id.pop_iv);
                convertView.setTag(hodler);
            }
            else {
                hodler = (PopViewHodler) convertView.getTag();
            }
            hodler.pop_iv.setImageResource(popupEntity.resourcesIvId);
            hodler.pop_tv.setText(popupEntity.resourcesTvId);
            return convertView;
        }

        private class PopViewHodler {
            private ImageView pop_iv;
            private TextView pop_tv;
        }
    }
}
