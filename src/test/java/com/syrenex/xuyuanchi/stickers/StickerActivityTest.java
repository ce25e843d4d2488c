/*
 * Drives the sticker screen for a logged-in customer against local servers. The first test turns a
 * gallery picture into a sticker through the create screen, checks that the grid, the server's
 * list and the stored file agree, then deletes it in arranging mode through the confirm dialog.
 * The second adds a sticker through the API, stops the API just before a delete is confirmed, and
 * waits for the dialog to go. Grids fill only after requests are answered, so waitFor polls until
 * the expected count is there.
 */
package com.syrenex.xuyuanchi.stickers;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.ScreenSteps.back;
import static com.syrenex.xuyuanchi.ScreenSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import standin.StandIns;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

	private StandIns servers;

	@Before
	public void setUp() throws Exception {
		servers = AppTestSupport.startServers();
		AppTestSupport.logIn(servers, "13800000001", "Ann");
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	/** The sticker the server lists for me, as the app reads the list; null for none. */
	private static StickerEntity listed() {
		GetStickersListInvokItem list = new GetStickersListInvokItem();
		new HttpText(list).Start();
		// Only the first listed sticker is read, and neither test lists more than one.
		return list.getOutput().arrayList.isEmpty() ? null : list.getOutput().arrayList.get(0);
	}

	@Test
	public void createsAStickerFromAPictureAndDeletesIt() throws Exception {
		ScreenSteps.galleryPicture("smile.jpg", 400, 300);
		// opened as FacePanelManager opens it
		StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)).setup().get();
		GridView grid = (GridView) stickers.findViewById(R.id.sticker_gd);
		waitFor(() -> grid.getAdapter() != null);
		// With no stickers the grid holds just the tile that adds one.
		assertEquals(1, grid.getAdapter().getCount());

		// That tile opens the picture picker; picture 0 is chosen, and the create screen opens
		// next.
		grid.performItemClick(null, 0, 0);
		ScreenSteps.pickPicture(stickers, 0);
		CreateStickerActivity create = open(stickers, CreateStickerActivity.class);
		create.findViewById(R.id.title_right_layout).performClick();
		// Back on the sticker screen, the new sticker and the add tile make two.
		back(stickers, create);
		assertEquals(2, grid.getAdapter().getCount());
		StickerEntity sticker = listed();
		Store.StoredFile gif = servers.store.files.get(Long.parseLong(sticker.fileId));
		// The stored file starts with a GIF header, so the picture was saved as a GIF.
		assertTrue(new String(gif.data, 0, 6, StandardCharsets.ISO_8859_1).startsWith("GIF8"));
		// The new sticker is tile 0, matched by favoriteid.
		assertEquals(sticker.favoriteid, ((StickerEntity) grid.getAdapter().getItem(0)).favoriteid);

		// The title's right button enters arranging mode, where a tap selects a tile to delete.
		stickers.findViewById(R.id.title_right_layout).performClick();
		grid.performItemClick(null, 0, 0);
		stickers.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		// back out of arranging, with only the tile that adds one
		waitFor(() -> grid.getAdapter().getCount() == 1 && ((StickerEntity) grid.getAdapter().getItem(0)).customeFaceUrl.isEmpty());
		// The server's list is empty as well.
		assertNull(listed());
	}

	@Test
	public void aDeleteThatCannotReachTheServerTakesTheProgressDown() throws Exception {
		// A GIF stored directly on the server and added through the API gives the screen one
		// sticker plus the add tile, two in all.
		Store.StoredFile gif = servers.store.saveFile("wave.gif", "GIF89a".getBytes(StandardCharsets.ISO_8859_1));
		new HttpText(new AddStickerInvokItem("{\"fileid\":\"" + gif.id + "\",\"filehash\":\"" + gif.hash + "\"}")).Start();
		StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)).setup().get();
		GridView grid = (GridView) stickers.findViewById(R.id.sticker_gd);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

		stickers.findViewById(R.id.title_right_layout).performClick();
		grid.performItemClick(null, 0, 0);
		stickers.findViewById(R.id.delete_btn).performClick();
		// the API can't be reached
		servers.api.stop();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		// Passes only once the dialog is dismissed even though the request failed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
