/*
 * Feeds a GridView with one square image cell per emoji of the array it was given. Counting,
 * lookup and item ids all come from the array's indexes, and cells are reused when the grid passes
 * one back.
 */
package com.syrenex.xuyuanchi.panel.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvalor.android.weight.edittext.Emoji;

/**
 * Grid for a single pager page of emoji: one image cell per entry, showing its resource.
 */
public class EmojiGridAdapter extends BaseAdapter
{
    private Context _context;
    private Emoji[] _emojis;

    public EmojiGridAdapter(Context context, Emoji[] emojiArray)
    {
        _context = context;
        _emojis = emojiArray;
    }

    @Override
    public int getCount()
    {
        // A null array counts as zero cells, so the grid never asks getView for a cell then.
        return (_emojis == null) ? 0 : _emojis.length;
    }

    @Override
    public Emoji getItem(int i)
    {
        return (_emojis == null) ? null : _emojis[i];
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // A recycled view from this grid is always an ImageView, since getView creates no other
        // kind of view.
        ImageView imageView = (ImageView) view;
        if (imageView == null)
        {
            // 40 dp in pixels, truncated: for example, density 1.5 gives 60 and density 2.0 gives
            // 80.
            int side = (int) (40 * _context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(_context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // Runs for both new and reused cells, so a reused cell always shows the emoji at its
        // current position.
        imageView.setImageResource(_emojis[i].resourceId);
        return imageView;
    }
}
