/*
 * Pages the Emoji set into a ViewPager, 21 entries per page, each page a GridView backed by
 * EmojiGridAdapter. getCount sizes the pager, instantiateItem copies its page's slice, inflates
 * R.layout.emoji_grid, adds the view to the pager and wires its clicks to the OnEmojiSelected
 * callback from the constructor, and destroyItem removes that same view. The last cell of a grid
 * reports a deletion; any other cell reports a selection.
 */
package com.syrenex.xuyuanchi.panel.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvalor.android.weight.edittext.Emoji;
import com.syrenex.xuyuanchi.R;

/**
 * emoji选择块适配器
 */
public class EmojiAdapter extends PagerAdapter
{
    private static final int ONE_PAGE_COUNT = 21;

    private Context _context;
    private LayoutInflater _inflater;
    private OnEmojiSelected _onEmojiSelected;

    public EmojiAdapter(Context context, OnEmojiSelected l)
    {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _onEmojiSelected = l;
    }

    /**
     * 选择张数{emoj}
     */
    @Override
    public int getCount()
    {
        // Ceiling division of the entry count by 21: 99 entries give (98 + 21) / 21 = 5 pages, 21
        // give exactly 1, and 0 give 0.
        return (new Emoji().size() - 1 + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    /**
     * 每个grid初始化
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        final Emoji mEmoji = new Emoji();
        int emoji_size = mEmoji.size();

        ViewPager pViewPager = (ViewPager) container;
        // Page p covers entries p*21 up to but not including maxIndex, so only the final page can
        // be short; with 99 entries, page 4 gets entries 84 to 98, 15 cells.
        int maxIndex = Math.min((position + 1) * ONE_PAGE_COUNT, emoji_size);
        Emoji[] grid = new Emoji[maxIndex - position * ONE_PAGE_COUNT];
        if (emoji_size > position * ONE_PAGE_COUNT)
        {
            int index = 0;
            for (int i = position * ONE_PAGE_COUNT; i < maxIndex; ++i)
            {
                grid[index] = mEmoji.getEmoji(i);
                index++;
            }
        }
        View view = _inflater.inflate(R.layout.emoji_grid, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.emoji_grid);
        gridView.setAdapter(new EmojiGridAdapter(_context, grid));
        pViewPager.addView(view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                EmojiGridAdapter adapter = (EmojiGridAdapter) adapterView.getAdapter();
                // The last position the grid adapter reports acts as the delete key on every page.
                if (i == adapter.getCount() - 1)
                {
                    _onEmojiSelected.onEmojiDeleted(adapter.getItem(i));
                }
                else
                {
                    _onEmojiSelected.onEmojiSelected(adapter.getItem(i));
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ViewPager pViewPager = (ViewPager) container;
        pViewPager.removeView((View) object);
    }
}
