/*
 * Checks that the picture picker bounds the choice by what the caller still allows: one of three
 * already chosen leaves two. Three pictures are put into the media store first, so the grid has
 * three tiles; taps toggle tiles, a refused pick shows a toast, and the title's right button
 * returns the chosen pictures in the order they were picked.
 */
package com.syrenex.xuyuanchi.choosemorepic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

	@Test
	public void choosesNoMoreThanTheCallerStillAllows() {
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" }) {
			ContentValues picture = new ContentValues();
			picture.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			// 2048 bytes is what the result later shows as 2KB.
			picture.put(MediaStore.Images.Media.SIZE, 2048);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		}
		// as SendDynamicActivity opens it with one picture already chosen
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class);
		// Three allowed minus one already chosen leaves 3 − 1 = 2 free places, the number the
		// toast names.
		intent.putExtra("selected_count", 1);
		intent.putExtra("max_select_count", 3);
		PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.local_image_gridview);
		assertEquals(3, grid.getAdapter().getCount());

		// Tiles 0 and 2 fill both places, so tile 1 is refused; tapping 0 again frees a place, and
		// 1 takes it, leaving 2 then 1 chosen.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		// The title's right button finishes with RESULT_OK and the chosen list in gl_arr.
		activity.findViewById(R.id.title_right_layout).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<PhotoItem> chosen = (ArrayList<PhotoItem>) shadowOf(activity).getResultIntent().getSerializableExtra("gl_arr");
		assertEquals(2, chosen.size());
		assertEquals("b.jpg", chosen.get(0).getName());
		assertEquals("a.jpg", chosen.get(1).getName());
		assertEquals("2KB", chosen.get(1).getSize());
	}
}
