/*
 * Fills one grid page with ViewGifCover cells, reusing each cell view's holder through its tag. A
 * cover's gifName decides how it is drawn. Names starting with "http" load from that URL, the
 * "loac_add" marker shows the add icon, and any other name is looked up as a raw resource.
 */
package com.syrenex.xuyuanchi.panel.gif;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aswife.ui.MaskImageView;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;

public class GifGridAdapter extends BaseAdapter {
    private LayoutInflater _inflater;
    private ViewGifCover[] gifViews;

    public GifGridAdapter(Context context, ViewGifCover[] emojiArray) {
        gifViews = emojiArray;
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (gifViews == null) ? 0 : gifViews.length;
    }

    @Override
    public ViewGifCover getItem(int i) {
        // Returns null when no array was given; an index outside the array throws.
        return (gifViews == null) ? null : gifViews[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = _inflater.inflate(R.layout.gif_item_view, viewGroup, false);
            holder.imageView = (MaskImageView) view.findViewById(R.id.gif_imageview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A position past the array leaves the recycled view's image unchanged.
        if(i < gifViews.length){
            ViewGifCover  mViewGif = gifViews[i];
            if (!mViewGif.gifName.startsWith("http") && !mViewGif.gifName.startsWith("loac_add")) {
                int resourceId = getResourceId(mViewGif.gifName);
                holder.imageView.setImageResource(resourceId);
            } else {  //网络表情或添加按钮
                if (mViewGif.gifName.startsWith("http")) {
                    holder.imageView.SetUrl(mViewGif.gifName);
                } else {
                    holder.imageView.setImageResource(R.drawable.icon_add);
                }
            }
        }
        return view;
    }

    private int getResourceId(String resourceName) {
        // getIdentifier looks up the name among raw resources in the application package, such as
        // yutumei_1_cover for the first built-in cover. It returns 0 when no such resource exists.
        int drawableId = QYXApplication.getInstance().getApplicationContext().getResources().getIdentifier(resourceName, "raw", QYXApplication.getInstance().getApplicationContext().getPackageName());
        return drawableId;
    }

    class ViewHolder {
        MaskImageView imageView;
    }
}
