/*
 * Writes two PNG pictures of different widths, opens the picture viewer with both in its list and
 * the second as the tapped one, and checks that it opens on that picture and closes on a tap. The
 * test finds the page by its url and waits for the picture to load. It then checks the loaded
 * width to confirm which file the page shows.
 */
package com.syrenex.xuyuanchi.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.aswife.ui.MaskImageView;
import com.pelvalor.android.message.ImTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PictureShowActivityTest {

	@Test
	public void opensAtTheTappedPictureAndClosesOnATap() throws Exception {
		ArrayList<String> imgs = new ArrayList<String>();
		// Only the width differs, 30 then 40, so a page's drawable width tells which file it
		// shows.
		for (int width : new int[] { 30, 40 }) {
			File file = File.createTempFile("picture", ".png");
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			imgs.add("file://" + file.getPath());
		}
		// as ChatItemDataManager opens it: every picture of the talk, the tapped one as "content"
		Intent show = new Intent(RuntimeEnvironment.getApplication(), PictureShowActivity.class);
		show.putExtra("content", imgs.get(1));
		show.putStringArrayListExtra("imgList", imgs);
		PictureShowActivity activity = Robolectric.buildActivity(PictureShowActivity.class, show).setup().get();
		// The pager is taken to be the content frame's first child; the cast fails if the layout
		// puts anything else there.
		ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		View page = null;
		// The pager can hold more than one page, and child order is not item order, so the page is
		// found by its mUrl rather than by index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (imgs.get(1).equals(((MaskImageView) pager.getChildAt(i)).mUrl)) {
				page = pager.getChildAt(i);
			}
		}
		final MaskImageView image = (MaskImageView) page;
		// The picture loads asynchronously through the view's url, so the drawable stays null
		// until the load completes.
		ImTestSupport.waitFor(() -> image.getDrawable() != null);
		// 40 rather than 30 shows that the page holds the second file.
		assertEquals(40, image.getDrawable().getIntrinsicWidth());
		image.performClick();
		assertTrue(activity.isFinishing());
	}
}
