/*
 * Splits the GIF entries of one type into ViewPager pages of eight, each page a grid backed by
 * GifGridAdapter. Both getCount and instantiateItem build a fresh ViewGif from the type name, so
 * the entry list is reloaded on each call rather than cached. A tap on a grid cell passes that
 * cell's ViewGifCover to the OnBuildInViewGifSelected callback.
 */
package com.syrenex.xuyuanchi.panel.gif;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvalor.android.weight.view.MyGridView;
import com.syrenex.xuyuanchi.R;

/**
 * @类描述：ViewPage适配器
 */
public class GifAdapter extends PagerAdapter {
    private static final int ONE_PAGE_COUNT = 8;
    private OnBuildInViewGifSelected _onGifSelected;
    private LayoutInflater _inflater;
    private Context _context;
    private String file_type_name;

    public GifAdapter(Context context, String _file_type_name, OnBuildInViewGifSelected onGifSelected) {
        file_type_name = _file_type_name;
        _context = context;
        _inflater = LayoutInflater.from(context);
        _onGifSelected = onGifSelected;
    }

    @Override
    public int getCount() {

        int count = 0;
        ViewGif mViewGif = new ViewGif(file_type_name);
        int emoji_size = mViewGif.size();
        // Ceiling division: 32 entries give (7 + 32) / 8 = 4 pages, 33 give 5, and 0 give 0.
        count = (ONE_PAGE_COUNT - 1 + emoji_size) / ONE_PAGE_COUNT;
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGif mViewGif = new ViewGif(file_type_name);

        int emoji_size = mViewGif.size();

        ViewPager pViewPager = (ViewPager) container;
        // The last page may be short. With 20 entries, page 2 covers indices 16 to 19, so maxIndex
        // is 20 and the grid holds 4 covers.
        final int maxIndex = Math.min((position + 1) * ONE_PAGE_COUNT, emoji_size);
        ViewGifCover[] grid = new ViewGifCover[maxIndex - position * ONE_PAGE_COUNT];
        if (emoji_size > position * ONE_PAGE_COUNT) {
            int index = 0;
            for (int i = position * ONE_PAGE_COUNT; i < maxIndex; i++, index++) {
                if (index < grid.length && mViewGif != null) {
                    // Copies the entry's name, hash and id, plus the type name, into a cover the
                    // grid cell can render.
                    ViewGifCover gifCover = new ViewGifCover();
                    gifCover.gifTypeName = file_type_name;
                    gifCover.gifName = mViewGif.getGifName(i);
                    gifCover.fileHash = mViewGif.getGifFileHash(i);
                    gifCover.fileId = mViewGif.getGifFileId(i);
                    grid[index] = gifCover;
                }
            }
        }

        View view = _inflater.inflate(R.layout.gif_grid, container, false);
        MyGridView gridView = (MyGridView) view.findViewById(R.id.yutumei_gridview);
        gridView.setAdapter(new GifGridAdapter(_context, grid));
        // The page view is added to the pager and also returned as the page key, because
        // isViewFromObject compares them by identity and destroyItem removes that same view.
        pViewPager.addView(view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GifGridAdapter adapter = (GifGridAdapter) adapterView.getAdapter();
                if (_onGifSelected != null && adapter != null) {
                    _onGifSelected.onGifSelected(adapter.getItem(i));
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }
}
