/*
 * Binds a list of CheckEmojiEntity items to RecyclerView cells and reports taps through
 * IOnItemClick. Each cell is an image on a background layout. The caller owns the list and marks
 * one item with setSelectedItem, which rewrites every item's isSelected flag and redraws the list.
 * onBindViewHolder then paints the selected cell pale gray and the others white. An item whose id
 * and resourceId are both -1 and whose resourceName is empty is drawn with a fixed drawable
 * instead of its own resource.
 */
package com.syrenex.xuyuanchi.panel.emojitype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrenex.xuyuanchi.R;

import java.util.ArrayList;

/**
 * @类描述：底部emojiAdapter
 */
public class BottomEmojiAdapter extends RecyclerView.Adapter<BottomEmojiAdapter.BottomEmojiViewHodler> {
    private Context mContext;
    private IOnItemClick mIOnItemClick;
    /**
     * The caller's list is kept by reference, so selection flags set here also change the caller's
     * items.
     */
    private ArrayList<CheckEmojiEntity> arrayList = null;

    public BottomEmojiAdapter(Context _Context, ArrayList<CheckEmojiEntity> _ArrayList, IOnItemClick _IOnItemClick) {
        arrayList = _ArrayList;
        mContext = _Context;
        mIOnItemClick = _IOnItemClick;
    }

    /**
     * 获取当前Item的id
     */
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id shifts when items are inserted or removed before
        // it.
        return position;
    }

    /**
     * 根据Id来选择Item
     */
    public void setSelectedItem(int id) {
        // Only items whose id matches get true and all others get false. Duplicate ids select
        // every match, and an unknown id clears them all. Does nothing when the list is null.
        if (arrayList != null) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                if (arrayList.get(i).id == id) {//被选中
                    arrayList.get(i).isSelected = true;
                } else {
                    arrayList.get(i).isSelected = false;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 获取当前列表长度
     */
    @Override
    public int getItemCount() {
        return (arrayList == null) ? 0 : arrayList.size();
    }

    /**
     * Chooses the image and background from the item at position, then attaches a click listener
     * that hands that same item to the callback.
     */
    @Override
    public void onBindViewHolder(BottomEmojiViewHodler viewHodler, final int position) {
        final BottomEmojiViewHodler mBottomEmojiViewHodler = viewHodler;
        if (arrayList.get(position).id == -1 && arrayList.get(position).resourceId == -1 && TextUtils.isEmpty(arrayList.get(position).resourceName)) { //如果是加号
            mBottomEmojiViewHodler.imageView.setImageResource(R.drawable.kwe);
        } else {
            mBottomEmojiViewHodler.imageView.setImageResource(arrayList.get(position).resourceId);
        }
        if (arrayList.get(position).isSelected) {
            mBottomEmojiViewHodler.bg_layout.setBackgroundColor(mContext.getResources().getColor(R.color.the_color_pale_gray));
        } else {
            mBottomEmojiViewHodler.bg_layout.setBackgroundColor(mContext.getResources().getColor(R.color.the_color_white));
        }
        mBottomEmojiViewHodler.bg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIOnItemClick != null && arrayList != null && arrayList.size() > 0) {
                    mIOnItemClick.onItemClick(arrayList.get(position));
                }
            }
        });
    }

    @Override
    public BottomEmojiViewHodler onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(viewGroup.getContext(), R.layout.item_bottom_emoji_layout, null);
        BottomEmojiViewHodler holder = new BottomEmojiViewHodler(view);
        return holder;
    }

    static class BottomEmojiViewHodler extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private RelativeLayout bg_layout;

        public BottomEmojiViewHodler(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);
            bg_layout = (RelativeLayout) itemView.findViewById(R.id.bg_layout);
        }
    }

    public interface IOnItemClick {
        void onItemClick(CheckEmojiEntity entity);
    }
}
