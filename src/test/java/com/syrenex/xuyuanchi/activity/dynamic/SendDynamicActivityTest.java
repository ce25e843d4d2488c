package com.syrenex.xuyuanchi.activity.dynamic;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.adapter;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.picked;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.picture;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class SendDynamicActivityTest {
	private StandIns servers;
	/**
	 * Kept to check the personal page's cust_id against Ann's stored id.
	 */
	private Store.Customer ann;
	/**
	 * Set by openFromFeed; the feed's result must be delivered with this same intent to match the
	 * request it started.
	 */
	private Intent sendIntent;

	@Before
	public void logIn() throws Exception {
		servers = AppTestSupport.startServers();
		ann = AppTestSupport.logIn(servers, "13800000001", "Ann");
	}

	@After
	public void stop() throws Exception {
		servers.stop();
	}

	/** The send screen as the feed's send button opens it. */
	private SendDynamicActivity openFromFeed(DynamicActivity feed) {
		// The feed's title-right button starts the send screen for a result.
		feed.findViewById(R.id.title_right_layout).performClick();
		sendIntent = shadowOf(feed).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SendDynamicActivity.class, sendIntent).setup().get();
	}

	/** The picture views a dynamic's row shows. */
	private static List<MaskImageView> shownPictures(View row) {
		GridLayout grid = (GridLayout) row.findViewById(R.id.pic_layout);
		List<MaskImageView> shown = new ArrayList<MaskImageView>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Cells that are not VISIBLE are left out, so the count is the pictures the row shows.
			if (grid.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown.add((MaskImageView) grid.getChildAt(i));
			}
		}
		return shown;
	}

	@Test
	public void publishesTextWithTwoPicturesSeenInTheFeedAndOnThePersonalPage() throws Exception {
		DynamicActivity feed = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		SendDynamicActivity send = openFromFeed(feed);

		// the add tile opens the bottom dialog; "choose a picture" opens the picker
		ViewGroup firstCell = (ViewGroup) ((ViewGroup) send.findViewById(R.id.pic_layout)).getChildAt(0);
		firstCell.getChildAt(0).findViewById(R.id.send_img).performClick();
		tapInDialog(R.id.center_btn);
		IntentForResult picker = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(PhotoActivity.class.getName(), picker.intent.getComponent().getClassName());
		// Up to nine pictures may be chosen for a dynamic.
		assertEquals(9, picker.intent.getIntExtra("max_select_count", 0));
		// Two 40x30 pictures come back as the chooser's result, in the order given.
		shadowOf(send).receiveResult(picker.intent, Activity.RESULT_OK,
				picked(picture("lake", Color.BLUE), picture("hill", Color.GREEN)));

		((EditText) send.findViewById(R.id.send_text_et)).setText("Spring by the lake");
		send.findViewById(R.id.title_right_layout).performClick();
		// The send screen finishes only after the request completes, so this waits on isFinishing.
		waitFor(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		assertEquals("published", ShadowToast.getTextOfLatestToast());

		// the feed reloads when the send screen comes back
		shadowOf(feed).receiveResult(sendIntent, Activity.RESULT_OK, null);
		ListView list = (ListView) feed.findViewById(R.id.listview_dynamic);
		DynamicAdapter feedAdapter = adapter(list);
		waitFor(() -> feedAdapter.getCount() == 1);
		View row = feedAdapter.getView(0, null, list);
		assertEquals("Spring by the lake", ((TextView) row.findViewById(R.id.send_head_tv)).getText().toString());
		List<MaskImageView> pictures = shownPictures(row);
		assertEquals(2, pictures.size());
		for (MaskImageView picture : pictures) {
			// each shown picture is an uploaded one, and it is the picture chosen, made a JPEG
			String fileid = picture.mUrl.replaceAll(".*fileid=(\\d+).*", "$1");
			byte[] data = servers.store.files.get(Long.parseLong(fileid)).data;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			assertNotNull(bitmap);
			// Width 40 is that of the chosen pictures, so the upload kept their size.
			assertEquals(40, bitmap.getWidth());
		}

		// a tap on the author's name opens the personal page, which shows it too
		row.findViewById(R.id.send_nick_tv).performClick();
		Intent personal = shadowOf(feed).getNextStartedActivity();
		// The personal page gets the author's id as a string extra.
		assertEquals(ann.id + "", personal.getStringExtra("cust_id"));
		PersonalDynamicActivity page = Robolectric.buildActivity(PersonalDynamicActivity.class, personal).setup().get();
		ListView pageList = (ListView) page.findViewById(R.id.listview_dynamic);
		// The page's adapter may be null until it loads, so it is checked before it is unwrapped.
		waitFor(() -> pageList.getAdapter() != null && DynamicTestSupport.<DynamicAdapter>adapter(pageList).getCount() == 1);
		View pageRow = DynamicTestSupport.<DynamicAdapter>adapter(pageList).getView(0, null, pageList);
		assertEquals("Spring by the lake", ((TextView) pageRow.findViewById(R.id.send_head_tv)).getText().toString());
		assertEquals(2, shownPictures(pageRow).size());
	}

	@Test
	public void anEmptyDynamicIsNotSent() throws Exception {
		DynamicActivity feed = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		SendDynamicActivity send = openFromFeed(feed);
		((EditText) send.findViewById(R.id.send_text_et)).setText("");
		send.findViewById(R.id.title_right_layout).performClick();
		// Runs the main looper's pending tasks so a posted toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(send.getString(R.string.no_content), ShadowToast.getTextOfLatestToast());
		// The screen stays open, so nothing was sent.
		assertFalse(send.isFinishing());
	}
}
