/*
 * Pages a flat list of MoreEntity items through a ViewPager, eight items per page. Each page
 * inflates a grid layout and gives it a MoreGridAdapter holding that page's slice of the list.
 * Every grid shares the listener passed in here, so a tap on any page reaches the same
 * IMoreOnClickListener. Pages are added to the container when created and removed when destroyed.
 */
package com.syrenex.xuyuanchi.panel.more;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalor.android.weight.view.MyGridView;
import com.syrenex.xuyuanchi.R;

import java.util.ArrayList;

public class MoreAdapter extends PagerAdapter {
	private Context _context;
	private ArrayList<MoreEntity> arrayList;
	private LayoutInflater _inflater;
	private IMoreOnClickListener mIMoreOnClickListener;
	/**
	 * Number of entities shown on each page.
	 */
	private final int ONE_PAGE_COUNT = 8;
	
	public MoreAdapter(Context context, ArrayList<MoreEntity> _ArrayList, IMoreOnClickListener _IMoreOnClickListener){
		arrayList = _ArrayList;
		_context = context;
		_inflater = LayoutInflater.from(context);
		mIMoreOnClickListener = _IMoreOnClickListener;
	}
	
	@Override
	public int getCount() {
		// Rounds up: 17 items give (16 + 8) / 8 = 3 pages, and an empty list gives 7 / 8 = 0.
		return (arrayList.size() - 1 + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override  
   public Object instantiateItem(ViewGroup container, int position)  
   {  
		final ViewPager pViewPager = ((ViewPager)container);  
		ArrayList<MoreEntity> selectedList = new ArrayList<MoreEntity>();
		// Size of this page's slice, capped at eight. For the last page of 17 items, 17 - 16 = 1.
		int nextIndex = Math.abs(Math.min((arrayList.size() - (position * ONE_PAGE_COUNT)), ONE_PAGE_COUNT));
		
		for(int i = position * ONE_PAGE_COUNT; i < position * ONE_PAGE_COUNT + nextIndex; i++){
			selectedList.add(arrayList.get(i));
		}
		View view = _inflater.inflate(R.layout.gif_grid, container, false);
		MyGridView gridView = (MyGridView)view.findViewById(R.id.yutumei_gridview);
		gridView.setAdapter(new MoreGridAdapter(_context, selectedList, mIMoreOnClickListener));
      
		// The page view must be added to the pager here, and the same view is returned as the key
		// that isViewFromObject compares against.
		pViewPager.addView(view);  
       return view;  
   }  
    
   @Override  
   public void destroyItem(ViewGroup collection, int position, Object view)  
   {  
	   ((ViewPager)collection).removeView((View) view);
   }

}
