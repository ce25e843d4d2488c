package com.syrenex.xuyuanchi;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.syrenex.xuyuanchi.activity.MainActivity;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Steps of the screen tests: starting the app, going on to the screen that one started, handing
 * its result back, and a picture in the device's gallery.
 */
public class ScreenSteps {

	/** The app started from its launcher: MainActivity, once its 300 ms delay has passed. */
	public static MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		return main;
	}

	/** The screen that from started last (not yet handed back), opened with from's Intent. */
	public static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until screen finishes, then hands its result to the caller that started it. */
	public static void back(Activity caller, Activity screen) throws InterruptedException {
		waitFor(screen::isFinishing);
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * Picks the picture at index of the gallery in the chooser that from started and hands it
	 * back. The chooser is not laid out: Robolectric can't decode its MediaStore thumbnails.
	 */
	public static void pickPicture(Activity from, int index) throws InterruptedException {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
		PhotoActivity chooser = Robolectric.buildActivity(PhotoActivity.class, intent).create().start().resume().get();
		((GridView) chooser.findViewById(R.id.local_image_gridview)).performItemClick(null, index, index);
		chooser.findViewById(R.id.title_right_layout).performClick();
		back(from, chooser);
	}

	/** The grid of the emoji or GIF pager's page that shows in the chat panel of screen. */
	public static GridView shownPage(Activity screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.gif_list);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				return (GridView) ((ViewGroup) page).getChildAt(0);
			}
		}
		throw new AssertionError("no page shows");
	}

	/** A width x height picture added to the gallery (MediaStore) as name; its file's path. */
	public static String galleryPicture(String name, int width, int height) throws IOException {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return galleryPicture(name, jpeg.toByteArray());
	}

	/** A picture of the given bytes added to the gallery (MediaStore) as name; its file's path. */
	public static String galleryPicture(String name, byte[] data) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		row.close();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file.getPath();
	}
}
