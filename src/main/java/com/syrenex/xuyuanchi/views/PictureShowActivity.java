/*
 * Builds a full-screen pager in code, with no layout file. Each page is a MaskImageView for one
 * entry of imgList, created when the pager asks for it and removed when the page is destroyed. A
 * tap on any picture finishes the activity.
 */
package com.syrenex.xuyuanchi.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.aswife.ui.MaskImageView;

import java.util.ArrayList;

/**
 * Shows the pictures of "imgList" (urls or file paths) full screen, one a page, opened at
 * "content"; a tap on a picture closes it.
 */
public class PictureShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<String> imgs = getIntent().getStringArrayListExtra("imgList");
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(0xFF000000);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so a plain identity
				// check matches them.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				MaskImageView image = new MaskImageView(PictureShowActivity.this);
				image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				String img = imgs.get(position);
				image.SetRecyclableUrl(img.startsWith("/") ? "file://" + img : img, true);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The page is added to the container before it is returned, and destroyItem
				// removes that same view.
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// indexOf gives -1 when "content" is missing or not in the list; Math.max turns that into
		// 0, so the first picture opens. For example, "b" in ["a","b"] opens page 1.
		pager.setCurrentItem(Math.max(0, imgs.indexOf(getIntent().getStringExtra("content"))));
		setContentView(pager);
	}
}
