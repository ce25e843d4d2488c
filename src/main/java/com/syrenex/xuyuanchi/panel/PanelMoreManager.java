/*
 * Builds the "more" actions panel. A static method produces the action entries for a chat type,
 * and initMoreAdapter pages them through a MoreAdapter in a ViewPager, with a row of dots that
 * marks the current page. initMoreAdapter must run before any page change, because
 * showMoreIndexMark reads the adapter.
 */
package com.syrenex.xuyuanchi.panel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.panel.more.IMoreOnClickListener;
import com.syrenex.xuyuanchi.panel.more.MoreAdapter;
import com.syrenex.xuyuanchi.panel.more.MoreEntity;

import java.util.ArrayList;

public class PanelMoreManager {
	private LinearLayout moreIndexGroup;
	private ViewPager moreViewPager;
	/*
	 * 更多面板-fragment页面,
	 */
	private MoreAdapter moreAdapter = null;
	private Context mContext;

	/**
	 * 构造函数，初始化更多取曼板
	 * 
	 * @param _moreIndexGroup
	 * @param _moreViewPager
	 * @param _Context
	 */
	public PanelMoreManager(LinearLayout _moreIndexGroup,
			ViewPager _moreViewPager, Context _Context) {
		moreIndexGroup = _moreIndexGroup;
		moreViewPager = _moreViewPager;
		mContext = _Context;
	}

	
	/**
	 * The six base entries always come first, in fixed order. chatType 1 appends the transfer
	 * entry and chatType 2 the crowdfund entry; any other value adds neither.
	 */
	public static ArrayList<MoreEntity> getPanelMoreData(int chatType) {
		ArrayList<MoreEntity> arrayList = new ArrayList<MoreEntity>();
		// The last constructor argument is the action id; ids 1 to 6, 8 and 9 are used here, and 7
		// is not.
		MoreEntity moreEntity1 = new MoreEntity(
				R.drawable.action_take_photo_selector,
				R.string.action_take_photo, 1);
		MoreEntity moreEntity2 = new MoreEntity(
				R.drawable.action_pick_image_selector,
				R.string.action_pick_image, 2);
		MoreEntity moreEntity3 = new MoreEntity(
				R.drawable.action_location_selector, R.string.action_location,
				3);
		MoreEntity moreEntity4 = new MoreEntity(
				R.drawable.action_file_selector, R.string.local_file, 4);
		MoreEntity moreEntity5 = new MoreEntity(
				R.drawable.action_crad_selector, R.string.action_crad, 5);
		MoreEntity moreEntity6 = new MoreEntity(
				R.drawable.action_red_selector, R.string.red, 6);
		MoreEntity moreEntity8 = new MoreEntity(
				R.drawable.action_crowdfund_selector, R.string.crowdfund, 8);
		MoreEntity moreEntity9 = new MoreEntity(
				R.drawable.action_transfer_selector, R.string.transfer, 9);

		arrayList.add(moreEntity1);
		arrayList.add(moreEntity2);
		arrayList.add(moreEntity3);
		arrayList.add(moreEntity4);
		arrayList.add(moreEntity5);
		arrayList.add(moreEntity6);
		// Example: chatType 1 yields seven entries with ids 1 to 6 then 9; chatType 2 yields ids 1
		// to 6 then 8.
		if (chatType == 1) {
			arrayList.add(moreEntity9);
		}

		if (chatType == 2) {
			arrayList.add(moreEntity8);
		}

		return arrayList;
	}

	/**
	 * 初始化更多面板.
	 */
	public void initMoreAdapter(ArrayList<MoreEntity> _ArrayList,
			IMoreOnClickListener mIMoreOnClickListener) {
		moreAdapter = new MoreAdapter(mContext, _ArrayList,
				mIMoreOnClickListener);
		moreViewPager.setAdapter(moreAdapter);
		// The listener redraws the dots whenever the user swipes to another page.
		moreViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				showMoreIndexMark(position);
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		// Draws the initial dots with page 0 selected.
		showMoreIndexMark(0);
	}

	/**
	 * 显示面板指针标记
	 * 
	 * @param index
	 *            当前序号值
	 */
	private void showMoreIndexMark(int index) {
		// Old dots are cleared first, so repeated calls never stack rows.
		moreIndexGroup.removeAllViews();
		int max = moreAdapter.getCount();
		for (int i = 0; i < max; i++) {
			ImageView image = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			if (index == i) {
				image.setImageResource(R.drawable.point_selected);
			} else {
				image.setImageResource(R.drawable.point);
			}
			image.setLayoutParams(lp);
			moreIndexGroup.addView(image);
		}

		// With fewer than two pages the dots are hidden. Nothing here makes them visible again, so
		// they stay hidden across later calls.
		if (moreIndexGroup.getChildCount() < 2) {
			moreIndexGroup.setVisibility(View.GONE);
		}
	}
}
