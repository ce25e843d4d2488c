/*
 * Opens the local-image screen with one album of two photos passed as the "aibum" extra and checks
 * that the album name becomes the title. It then taps both photos and confirms. Only one photo
 * stays selected, so the second tap moves the selection, and the screen finishes with RESULT_OK
 * and a SendFile built from that photo.
 */
package com.syrenex.xuyuanchi.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.entities.SendFile;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Picking a local picture of an album ("aibum") to send as a file.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalImageActivityTest {

	@Test
	public void thePictureTappedLastIsHandedBack() {
		ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
		// No file is written at these paths, so the sizes handed back are these PhotoItem strings,
		// not values read from disk.
		photos.add(new PhotoItem(1, "/sdcard/DCIM/beach.jpg", "beach.jpg", "1.2MB"));
		photos.add(new PhotoItem(2, "/sdcard/DCIM/dune.jpg", "dune.jpg", "800KB"));
		Intent intent = new Intent();
		intent.putExtra("aibum", new PhotoAibum("DCIM", 1, photos));
		LocalImageActivity activity = Robolectric.buildActivity(LocalImageActivity.class, intent).setup().get();
		assertEquals("DCIM", ((TextView) activity.findViewById(R.id.title_textview)).getText().toString());

		GridView grid = (GridView) activity.findViewById(R.id.local_image_gridview);
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		// The second tap clears the first photo's selection: one picture at a time.
		assertTrue(!((PhotoItem) grid.getItemAtPosition(0)).isSelect() && ((PhotoItem) grid.getItemAtPosition(1)).isSelect());
		activity.findViewById(R.id.title_right_layout).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		SendFile picture = shadowOf(activity).getResultIntent().getParcelableExtra("send_file");
		assertEquals("dune.jpg", picture.fileName);
		assertEquals("/sdcard/DCIM/dune.jpg", picture.filePath);
		assertEquals("800KB", picture.fileSize);
	}
}
