package com.syrenex.xuyuanchi.activity.dynamic;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import standin.Store;

/**
 * What the dynamics and favourites tests share: pictures as the picker hands them back,
 * dynamics published through the app's own request, and the taps on the app's dialogs.
 */
public class DynamicTestSupport {

	/** A small picture written to the app's storage, as one in the gallery. */
	public static String picture(String name, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** The picture chooser's result: the chosen pictures under "gl_arr", as PhotoActivity gives them. */
	public static Intent picked(String... paths) {
		ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
		for (int i = 0; i < paths.length; i++) {
			items.add(new PhotoItem(i + 1, paths[i], new File(paths[i]).getName(), "1K"));
		}
		return new Intent().putExtra("gl_arr", items);
	}

	/**
	 * Publishes a dynamic as the logged-in customer through the app's publish request, with a
	 * stored red picture for each name.
	 */
	public static void publish(StandIns servers, String content, String... pictures) {
		ArrayList<FileMessage> files = new ArrayList<FileMessage>();
		for (String name : pictures) {
			Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.RED);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			Store.StoredFile stored = servers.store.saveFile(name, png.toByteArray());
			FileMessage file = new FileMessage();
			file.fileid = stored.id + "";
			file.filehash = stored.hash;
			files.add(file);
		}
		PublishDynamicInvokeItem publish = new PublishDynamicInvokeItem(content, files);
		new HttpText(publish).Start();
		assertEquals(0, publish.getOutput().status);
	}

	/** The list's own adapter, under the headers and footers a list adds. */
	@SuppressWarnings("unchecked")
	public static <T> T adapter(ListView list) {
		return (T) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps the given button of the dialog shown last. */
	public static void tapInDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
	}

	/** Confirms the question the app asked last. */
	public static void confirm() {
		tapInDialog(R.id.positive_btn);
	}
}
