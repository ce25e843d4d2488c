/*
 * Checks the music source of the file chooser. A one-song ContentProvider is registered under the
 * media authority, the chooser's music row starts LocalMusicActivity, and the song's row is picked
 * and confirmed. That screen's result is passed back to the chooser, which finishes with RESULT_OK
 * and a SendFile naming the song.
 */
package com.syrenex.xuyuanchi.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.entities.SendFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Picking a local song in the file chooser's music list: the songs come from the device's media
 * library, which a provider stands in for here.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicActivityTest {

	/** The device's media library: one song. */
	public static class MediaLibrary extends ContentProvider {
		/**
		 * Returning true marks the provider as loaded and ready for queries.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes whatever projection is asked for, so the row below must match it
			// column for column; MatrixCursor.addRow throws IllegalArgumentException if the counts
			// differ. The uri, selection and sort are ignored.
			MatrixCursor songs = new MatrixCursor(projection);
			// the columns LocalMusicActivity asks for: title, data, size, display name, date added
			songs.addRow(new Object[] { "Morning", "/sdcard/Music/morning.MP3", "3145728", "morning.MP3", "1600000000" });
			return songs;
		}

		/**
		 * The remaining operations do nothing; the test only queries.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aSongIsPickedAndHandedBack() {
		// Registered under "media", the authority of MediaStore content URIs, so the music list's
		// queries land on this provider.
		Robolectric.setupContentProvider(MediaLibrary.class, "media");
		ChooseSendFileActivity chooser = Robolectric.buildActivity(ChooseSendFileActivity.class, new Intent()).setup().get();
		chooser.findViewById(R.id.choose_music_file_layout).performClick();
		ShadowActivity.IntentForResult toMusic = shadowOf(chooser).getNextStartedActivityForResult();
		LocalMusicActivity activity = Robolectric.buildActivity(LocalMusicActivity.class, toMusic.intent).setup().get();

		ListView songs = (ListView) activity.findViewById(R.id.local_file_list);
		assertEquals(1, songs.getAdapter().getCount());
		shadowOf(songs).performItemClick(0);
		activity.findViewById(R.id.title_right_layout).performClick();
		assertTrue(activity.isFinishing());
		shadowOf(chooser).receiveResult(toMusic.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());

		assertTrue(chooser.isFinishing());
		ShadowActivity shadow = shadowOf(chooser);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		SendFile song = shadow.getResultIntent().getParcelableExtra("send_file");
		// The expected name joins the title "Morning" with a lower-case ".mp3", while the path
		// keeps the row's upper-case file name.
		assertEquals("Morning.mp3", song.fileName);
		assertEquals("/sdcard/Music/morning.MP3", song.filePath);
		// 3145728 bytes = 3 × 1024 × 1024, shown as "3MB".
		assertEquals("3MB", song.fileSize);
	}
}
