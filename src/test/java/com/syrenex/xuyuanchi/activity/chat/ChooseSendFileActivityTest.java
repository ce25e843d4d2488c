/*
 * Drives the file chooser the way a chat opens it, with an empty Intent, through two of its
 * sources. Each test clicks a source row and takes the intent the chooser started for a result. It
 * answers that intent, either by building and using the downloaded-files screen or by handing back
 * a gallery list under "gl_arr". It passes the answer back through receiveResult and reads the
 * SendFile the chooser put under "send_file" in its own result. The files live under Robolectric's
 * shadowed external storage directory.
 */
package com.syrenex.xuyuanchi.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;
import com.syrenex.xuyuanchi.entities.SendFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The file chooser as the chat opens it (no extras): a downloaded file chosen again from the
 * downloaded-files list, and a picture from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseSendFileActivityTest {

	@Test
	public void aDownloadedFileIsChosenAgainFromTheDownloadedList() throws Exception {
		// Storage is marked mounted before the file is written, so code that checks the storage
		// state sees external storage as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// where the file screen of a chat leaves a download
		File download = new File(Environment.getExternalStorageDirectory(), "QuaviVia/download/notes.txt");
		// The fresh test storage has no download folder; without mkdirs, Files.write would fail
		// because the parent directory is missing.
		download.getParentFile().mkdirs();
		Files.write(download.toPath(), "minutes".getBytes(StandardCharsets.UTF_8));

		ChooseSendFileActivity chooser = Robolectric.buildActivity(ChooseSendFileActivity.class, new Intent()).setup().get();
		chooser.findViewById(R.id.choose_download_file_layout).performClick();
		// The intent the click started is used twice: to build the downloaded-files screen, and as
		// the key that receiveResult matches the answer to.
		ShadowActivity.IntentForResult toList = shadowOf(chooser).getNextStartedActivityForResult();
		DownloadedFileListActivity downloaded = Robolectric.buildActivity(DownloadedFileListActivity.class, toList.intent).setup().get();
		ListView list = (ListView) downloaded.findViewById(R.id.download_file_list);
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		downloaded.findViewById(R.id.title_right_tv).performClick();
		// Hands the list screen's result to the chooser's onActivityResult, which finishes the
		// chooser with its own result.
		shadowOf(chooser).receiveResult(toList.intent, Activity.RESULT_OK, shadowOf(downloaded).getResultIntent());
		assertTrue(chooser.isFinishing());
		SendFile chosen = shadowOf(chooser).getResultIntent().getParcelableExtra("send_file");
		assertEquals("notes.txt", chosen.fileName);
		assertEquals(download.getAbsolutePath(), chosen.filePath);
	}

	/** The chooser opened as the chat opens it, with a picture chosen in the gallery it opens. */
	private static ChooseSendFileActivity chooseInGallery(File picture) {
		ChooseSendFileActivity chooser = Robolectric.buildActivity(ChooseSendFileActivity.class, new Intent()).setup().get();
		chooser.findViewById(R.id.choose_image_file_layout).performClick();
		ShadowActivity.IntentForResult toGallery = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(PhotoActivity.class.getName(), toGallery.intent.getComponent().getClassName());
		// The gallery is asked for a single picture only.
		assertEquals(1, toGallery.intent.getIntExtra("max_select_count", 0));
		ArrayList<PhotoItem> chosen = new ArrayList<PhotoItem>();
		chosen.add(new PhotoItem(7, picture.getPath(), picture.getName(), ""));
		shadowOf(chooser).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().putExtra("gl_arr", chosen));
		assertTrue(chooser.isFinishing());
		return chooser;
	}

	@Test
	public void aGalleryPictureIsHandedOnAsTheFileButAnEmptyOneIsNot() throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "dune.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// The file holds 2048 bytes, so the expected size is 2048 / 1024 = 2, shown as "2KB".
		out.write(new byte[2048]);
		out.close();
		ShadowActivity chooser = shadowOf(chooseInGallery(picture));
		assertEquals(Activity.RESULT_OK, chooser.getResultCode());
		SendFile file = chooser.getResultIntent().getParcelableExtra("send_file");
		assertEquals("dune.jpg", file.fileName);
		assertEquals(picture.getPath(), file.filePath);
		assertEquals("2KB", file.fileSize);

		// A FileOutputStream opened without append truncates the file to zero bytes. Picking the
		// now empty picture ends with RESULT_CANCELED, yet the chooser still finishes, as the
		// helper checks.
		new FileOutputStream(picture).close();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooseInGallery(picture)).getResultCode());
	}
}
