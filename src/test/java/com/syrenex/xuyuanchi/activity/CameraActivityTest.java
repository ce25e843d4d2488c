/*
 * Checks how CameraActivity handles the sizes it is asked for. With a picture given through the
 * camera.picture property, it saves one file per size and returns RESULT_OK. With the property
 * unset, it cancels and opens NoCameraPowerActivity. The @After step clears the property so one
 * test's picture never reaches the other.
 */
package com.syrenex.xuyuanchi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.syrenex.xuyuanchi.entities.ImageSize;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	/** Opened as ChatActivity opens it: a small and a big copy. */
	private static CameraActivity takePicture() {
		// Each ImageSize gives a bounding box and a file-name suffix. The 720 box has no suffix,
		// so its file is the one returned as big_pic_filename, and the 240 box's file is that name
		// plus .small.
		ArrayList<ImageSize> size = new ArrayList<ImageSize>();
		size.add(new ImageSize(240, 240, ".small"));
		size.add(new ImageSize(720, 720, ""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", size);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
		intent.putExtras(bundle);
		return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
	}

	@After
	public void clearCamera() {
		System.clearProperty("camera.picture");
	}

	@Test
	public void savesThePictureInEachAskedSize() throws Exception {
		File picture = File.createTempFile("camera", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		// A 1440x960 picture fitted into 720x720 scales by one half to 720x480, and into 240x240
		// by one sixth to 240 wide; these are the sizes asserted below.
		Bitmap.createBitmap(1440, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.setProperty("camera.picture", picture.getPath());

		CameraActivity camera = takePicture();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		String big = shadowOf(camera).getResultIntent().getStringExtra("big_pic_filename");
		Bitmap saved = BitmapFactory.decodeFile(big);
		assertEquals(720, saved.getWidth());
		assertEquals(480, saved.getHeight());
		assertEquals(240, BitmapFactory.decodeFile(big + ".small").getWidth());
	}

	@Test
	public void withoutACameraSaysItCannotBeUsed() {
		CameraActivity camera = takePicture();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
		assertEquals(NoCameraPowerActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}
}
