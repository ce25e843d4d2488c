/*
 * Builds the chat input panel on a bare activity whose content is the chat layout, and records
 * what the panel sends and which more-panel entries are clicked. openPanel wires it in order:
 * listeners, the more adapter for a one-to-one chat's entries (type 1), then the send callbacks,
 * and idles the main looper before a test starts. Each test clicks a panel button, idles again,
 * then checks visibility, the number of page dots and the grid page shown.
 */
package com.syrenex.xuyuanchi.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.aswife.ui.GifDrawable;
import com.quavivia.android.http.view.ResizeLayout;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.panel.emoji.QyxEmoji;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat input panel as the chat screen builds it: the chat layout's face_panel and recordView
 * under its ResizeLayout, a one-to-one chat's "more" entries, and the screen's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class FacePanelManagerTest {
	private Activity activity;
	/**
	 * Each send callback appends a line tagged with its kind, so a test can check what was sent,
	 * or that nothing was.
	 */
	private final List<String> sent = new ArrayList<String>();
	/**
	 * Types the more panel's click callback receives, in click order.
	 */
	private final List<Integer> moreClicks = new ArrayList<Integer>();

	@Before
	public void openPanel() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.activity_message_list);
		FacePanelManager panel = new FacePanelManager(activity, activity.findViewById(R.id.face_panel),
				activity.findViewById(R.id.recordView), (ResizeLayout) activity.findViewById(R.id.messagelist), false);
		panel.initListener();
		panel.initMoreAdapter(PanelMoreManager.getPanelMoreData(1), type -> moreClicks.add(type));
		panel.onSendAudioListener((seconds, path) -> sent.add("audio " + seconds + " " + path));
		panel.onSendGifListener((gif, gifName) -> sent.add("gif " + gifName));
		panel.onSendTextListener(text -> sent.add("text " + text));
		idle();
	}

	/**
	 * Clicks that change the panel are followed by this, so work posted to the main looper has run
	 * before the checks.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * One dot per page of the pager shown.
	 */
	private int dots() {
		return ((ViewGroup) activity.findViewById(R.id.points_view)).getChildCount();
	}

	@Test
	public void theChosenEmojiGoesIntoTheTextAndTheDeleteKeyTakesItOut() {
		EditText edit = (EditText) activity.findViewById(R.id.editText);
		edit.setText("ab");
		// The cursor sits between a and b, where the emoji goes.
		edit.setSelection(1);
		activity.findViewById(R.id.action_show_emoji_panel).performClick();
		idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.action_view).getVisibility());
		// 99 entries, 21 a page
		assertEquals(5, dots());
		GridView page = ScreenSteps.shownPage(activity);
		assertEquals(21, page.getCount());
		// Entry 0 inserts the first emoji's text in brackets plus a space at the cursor: "ab"
		// becomes "a[…] b".
		page.performItemClick(page.getChildAt(0), 0, 0);
		String smile = new QyxEmoji()._texts[0];
		assertEquals("a[" + smile + "] b", edit.getText().toString());

		edit.setSelection(edit.getText().toString().indexOf(']') + 1);
		// Entry 20, the page's last, acts as the delete key: with the cursor just after ']' it
		// removes the whole bracketed token but not the space, leaving "a b".
		page.performItemClick(page.getChildAt(20), 20, 20);
		assertEquals("a b", edit.getText().toString());
		// Neither inserting nor deleting sends anything.
		assertTrue(sent.isEmpty());
	}

	@Test
	public void aGifIsPickedFromItsTab() throws Exception {
		activity.findViewById(R.id.action_show_emoji_panel).performClick();
		idle();
		RecyclerView tabs = (RecyclerView) activity.findViewById(R.id.recyclerview_horizontal);
		// the tabs: emoji, own stickers, the built-in GIFs
		tabs.findViewHolderForAdapterPosition(2).itemView.performClick();
		idle();

		// 32 covers, 8 a page
		assertEquals(4, dots());
		GridView page = ScreenSteps.shownPage(activity);
		// Tapping cover 1 sends at once, and the callback gets that GIF's file name.
		page.performItemClick(page.getChildAt(1), 1, 1);
		assertEquals("[gif yutumei_2.gif]", sent.toString());
		// what the chat shows for it
		assertTrue(new GifDrawable(activity.getAssets(), "yutumei/yutumei_2.gif").getIntrinsicWidth() > 0);
	}

	@Test
	public void theMorePanelOffersTheChatsActions() {
		activity.findViewById(R.id.addMoreBtn).performClick();
		idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.more_actions).getVisibility());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.more_list_viewpager);
		// The pager's first page is a view group whose first child is the grid of entries.
		GridView page = (GridView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < page.getChildCount(); i++) {
			names.add(((TextView) page.getChildAt(i).findViewById(R.id.type_name)).getText().toString());
		}
		// Seven entries in this order, each named from a string resource.
		assertEquals(activity.getString(R.string.action_take_photo) + "," + activity.getString(R.string.action_pick_image)
				+ "," + activity.getString(R.string.action_location) + "," + activity.getString(R.string.local_file)
				+ "," + activity.getString(R.string.action_crad)
				+ "," + activity.getString(R.string.red) + "," + activity.getString(R.string.transfer),
				String.join(",", names));
		// Entry 1's button passes type 2, so types do not follow positions.
		page.getChildAt(1).findViewById(R.id.type_btn).performClick();
		assertEquals("[2]", moreClicks.toString());
	}
}
