package com.syrenex.xuyuanchi.activity.dynamic;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.adapter;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.confirm;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.picked;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.picture;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.publish;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.StandIns;

/**
 * The feed as the app opens it, with Ann's dynamic in it, run by Ann and by Bob in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicActivityTest {
	private static final String ANN = "13800000001";
	private static final String BOB = "13800000002";
	private StandIns servers;

	@Before
	public void publishAsAnn() throws Exception {
		servers = AppTestSupport.startServers();
		servers.store.register(BOB, "secret", "Bob");
		// Ann logs in after Bob is registered, so she is the customer logged in when publish runs.
		AppTestSupport.logIn(servers, ANN, "Ann");
		// Runs as the customer logged in last, so the one dynamic every test starts from is Ann's.
		publish(servers, "Spring by the lake");
	}

	@After
	public void stop() throws Exception {
		servers.stop();
	}

	/** Logs the app in as an already registered customer. */
	private void logInAs(String phone) {
		// The reply checks still expect the registered names, such as "Bob: Lovely|", so they do
		// not rely on the empty name passed here.
		AppTestSupport.logIn(servers, phone, "");
	}

	private DynamicActivity openFeed() throws InterruptedException {
		// setup() takes the activity through create, start and resume, but the rows load later;
		// the wait for at least one row is what lets row(...) be called right after.
		DynamicActivity feed = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		waitFor(() -> adapterOf(feed).getCount() > 0);
		return feed;
	}

	private static DynamicAdapter adapterOf(Activity screen) {
		// adapter() unwraps the HeaderViewListAdapter the list puts around its own adapter.
		return adapter((ListView) screen.findViewById(R.id.listview_dynamic));
	}

	/** The first dynamic's row as its list shows it now. */
	private static View row(Activity screen) {
		// A null convertView makes the adapter build a new row on each call, so row(...) inside a
		// wait re-reads the data after every change.
		return adapterOf(screen).getView(0, null, (ListView) screen.findViewById(R.id.listview_dynamic));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The text of each reply a dynamic's row shows. */
	private static String replies(View row) {
		LinearLayout replies = (LinearLayout) row.findViewById(R.id.reply_content);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < replies.getChildCount(); i++) {
			// Each reply's text is followed by '|', so two replies read as "Bob: Where?|...:
			// North|" and a row with no replies gives the empty string.
			shown.append(text(replies.getChildAt(i), R.id.reply_all_tv)).append('|');
		}
		return shown.toString();
	}

	/** Taps the content of the row's reply i, the part after the names. */
	private static void tapReply(View row, int i) {
		// The reply's text is cast to Spanned, so a reply shown as plain text would throw here.
		TextView reply = (TextView) ((LinearLayout) row.findViewById(R.id.reply_content)).getChildAt(i).findViewById(R.id.reply_all_tv);
		Spanned text = (Spanned) reply.getText();
		ClickableSpan content = null;
		// Of all the clickable spans, the one that starts last is kept; the names come before the
		// content, so this is the content span.
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			// The strict comparison keeps the first span found when two start at the same offset.
			if (content == null || text.getSpanStart(span) > text.getSpanStart(content)) {
				content = span;
			}
		}
		content.onClick(reply);
	}

	/** Writes a reply in the reply bar the row's reply button or a tapped reply opened. */
	private static void sendReply(Activity screen, String reply) {
		// Checks that the bar opened before typing, so a click that failed to open it fails here
		// and not as a later timeout.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.dynamic_pop_reply).getVisibility());
		((EditText) screen.findViewById(R.id.editText)).setText(reply);
		screen.findViewById(R.id.send_btn).performClick();
	}

	@Test
	public void anotherCustomersPraiseAndReplyShowInTheDetailAndTheReplyHistory() throws Exception {
		logInAs(BOB);
		DynamicActivity bobsFeed = openFeed();
		// The praise is sent first, and its name is waited for before the reply, so the two
		// requests reach the server in that order.
		row(bobsFeed).findViewById(R.id.praise_layout).performClick();
		waitFor(() -> text(row(bobsFeed), R.id.praise_tv).equals("Bob"));
		row(bobsFeed).findViewById(R.id.reply_layout).performClick();
		sendReply(bobsFeed, "Lovely");
		waitFor(() -> replies(row(bobsFeed)).equals("Bob: Lovely|"));

		// Ann reaches her reply history from her own page, which her name in the feed opens
		logInAs(ANN);
		DynamicActivity annsFeed = openFeed();
		// The author's name starts the personal page; its intent is taken from the feed's shadow
		// and the page is built from it by hand.
		row(annsFeed).findViewById(R.id.send_nick_tv).performClick();
		PersonalDynamicActivity page = Robolectric.buildActivity(PersonalDynamicActivity.class,
				shadowOf(annsFeed).getNextStartedActivity()).setup().get();
		// The page's title-right button starts the reply history.
		page.findViewById(R.id.title_right_layout).performClick();
		DynamicHistoryActivity history = Robolectric.buildActivity(DynamicHistoryActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		ListView historyList = (ListView) history.findViewById(R.id.listview);
		// The adapter can still be null before the history loads, hence the null check; two
		// entries are expected, Bob's reply and Bob's praise.
		waitFor(() -> historyList.getAdapter() != null && historyList.getAdapter().getCount() == 2);
		// Position 0 is the reply and position 1 the praise, which the assertions below depend on.
		View reply = historyList.getAdapter().getView(0, null, historyList);
		assertEquals("Bob", text(reply, R.id.reply_name_tv));
		assertEquals("Lovely", text(reply, R.id.reply_content_tv));
		assertEquals("Spring by the lake", text(reply, R.id.send_content_tv));
		View praise = historyList.getAdapter().getView(1, null, historyList);
		// The praise entry is told apart by its like icon being shown.
		assertEquals(View.VISIBLE, praise.findViewById(R.id.reply_like_iv).getVisibility());

		// the history opens the dynamic's detail, which shows both
		historyList.performItemClick(reply, 0, 0);
		DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		// The detail lists a single dynamic, the one the tapped history entry belongs to.
		waitFor(() -> adapterOfDetail(detail).getCount() == 1);
		View detailRow = adapterOfDetail(detail).getView(0, null, (ListView) detail.findViewById(R.id.listview_dynamic));
		assertEquals("Bob", text(detailRow, R.id.praise_tv));
		assertEquals("Bob: Lovely|", replies(detailRow));
	}

	private static DynamicAdapter adapterOfDetail(DynamicDetailActivity detail) {
		// Casts the list's adapter directly, without unwrapping a HeaderViewListAdapter as
		// adapterOf does, so it works only while the detail's list has no headers or footers.
		return (DynamicAdapter) ((ListView) detail.findViewById(R.id.listview_dynamic)).getAdapter();
	}

	@Test
	public void aReplyToAReplyNamesTheOneRepliedTo() throws Exception {
		logInAs(BOB);
		DynamicActivity bobsFeed = openFeed();
		row(bobsFeed).findViewById(R.id.reply_layout).performClick();
		sendReply(bobsFeed, "Where?");
		waitFor(() -> replies(row(bobsFeed)).equals("Bob: Where?|"));

		logInAs(ANN);
		DynamicActivity annsFeed = openFeed();
		// Ann taps the content of Bob's reply, which opens the reply bar aimed at Bob rather than
		// at the dynamic itself.
		tapReply(row(annsFeed), 0);
		sendReply(annsFeed, "North");
		// The answer's row shows Ann's name and then Bob's, so it was sent as a reply to Bob.
		waitFor(() -> replies(row(annsFeed)).equals("Bob: Where?|Ann 回复 Bob: North|"));
		// the answer is kept as one to Bob, and it is in his reply history
		logInAs(BOB);
		// Reopening the feed as Bob shows that the server kept whom the answer was to, not just
		// the row Ann saw.
		assertEquals("Bob: Where?|Ann 回复 Bob: North|", replies(row(openFeed())));
		GetDynamicsHistoryInvokeItem history = new GetDynamicsHistoryInvokeItem(1);
		// The output is read on the next line with no wait, so Start has finished the request when
		// it returns.
		new HttpText(history).Start();
		// Bob's history has one entry, Ann's answer; his own "Where?" on Ann's dynamic is not in
		// it.
		assertEquals(1, history.getOutPut().replys.size());
		assertEquals("North", history.getOutPut().replys.get(0).content);
	}

	@Test
	public void backWithTheReplyBarOpenClosesOnlyTheBar() throws Exception {
		DynamicActivity feed = openFeed();
		row(feed).findViewById(R.id.reply_layout).performClick();
		assertEquals(View.VISIBLE, feed.findViewById(R.id.dynamic_pop_reply).getVisibility());
		// back closes the bar, and the feed stays
		feed.onBackPressed();
		assertEquals(View.GONE, feed.findViewById(R.id.dynamic_pop_reply).getVisibility());
		// The activity stays open, so the back press went to closing the bar.
		assertFalse(feed.isFinishing());
	}

	@Test
	public void praisingAgainTakesThePraiseBack() throws Exception {
		logInAs(BOB);
		DynamicActivity feed = openFeed();
		row(feed).findViewById(R.id.praise_layout).performClick();
		waitFor(() -> row(feed).findViewById(R.id.praise_ll).getVisibility() == View.VISIBLE);
		// A second click on the same praise button takes the praise back; the new feed below shows
		// the server holds no praise either.
		row(feed).findViewById(R.id.praise_layout).performClick();
		waitFor(() -> row(feed).findViewById(R.id.praise_ll).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(openFeed()).findViewById(R.id.praise_ll).getVisibility());
	}

	@Test
	public void deletesAReplyAndTheDynamic() throws Exception {
		logInAs(BOB);
		DynamicActivity bobsFeed = openFeed();
		row(bobsFeed).findViewById(R.id.reply_layout).performClick();
		sendReply(bobsFeed, "Oops");
		waitFor(() -> replies(row(bobsFeed)).equals("Bob: Oops|"));
		// a tap on his own reply asks whether to delete it
		tapReply(row(bobsFeed), 0);
		confirm();
		waitFor(() -> replies(row(bobsFeed)).isEmpty());
		assertEquals("", replies(row(openFeed())));
		// Bob sees no delete button on Ann's dynamic; Ann does
		assertEquals(View.GONE, row(bobsFeed).findViewById(R.id.del_tv).getVisibility());

		logInAs(ANN);
		DynamicActivity annsFeed = openFeed();
		row(annsFeed).findViewById(R.id.del_tv).performClick();
		confirm();
		waitFor(() -> adapterOf(annsFeed).getCount() == 0);
		// A feed with no dynamics would never pass openFeed's wait for rows, so it is built
		// directly and waited on until its loading view is hidden.
		DynamicActivity reopened = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		waitFor(() -> reopened.findViewById(R.id.dynamic_loading).getVisibility() == View.GONE);
		assertEquals(0, adapterOf(reopened).getCount());
	}

	@Test
	public void setsTheFeedsBackgroundPicture() throws Exception {
		DynamicActivity feed = openFeed();
		// Tapping the background picture opens a bottom dialog whose centre button starts the
		// picture chooser.
		feed.findViewById(R.id.bg_dynamic_iv).performClick();
		tapInDialog(R.id.center_btn);
		IntentForResult picker = shadowOf(feed).getNextStartedActivityForResult();
		// The background takes one picture, so the chooser is limited to one.
		assertEquals(1, picker.intent.getIntExtra("max_select_count", 0));
		// Hands the 40x30 cyan picture back as the chooser's result, through the feed's
		// onActivityResult.
		shadowOf(feed).receiveResult(picker.intent, Activity.RESULT_OK, picked(picture("sky", Color.CYAN)));
		// The upload is done once the config holds a non-empty background URL.
		waitFor(() -> !QYXApplication.config.getDynamicBg().isEmpty());

		String background = QYXApplication.config.getDynamicBg();
		assertEquals(background, ((MaskImageView) feed.findViewById(R.id.bg_dynamic_iv)).mUrl);
		// Keeps only the digits after "fileid=", e.g. "...fileid=17&..." gives "17", to look up
		// the uploaded bytes in the store.
		String fileid = background.replaceAll(".*fileid=(\\d+).*", "$1");
		byte[] data = servers.store.files.get(Long.parseLong(fileid)).data;
		// Width 40 is that of the picture picture() made, so the stored file is the chosen picture
		// at its full width.
		assertEquals(40, BitmapFactory.decodeByteArray(data, 0, data.length).getWidth());

		// another customer sees it on Ann's personal page
		String annsId = QYXApplication.getCustId();
		logInAs(BOB);
		Intent intent = new Intent().putExtra("cust_id", annsId).putExtra("cust_name", "Ann");
		PersonalDynamicActivity page = Robolectric.buildActivity(PersonalDynamicActivity.class, intent).setup().get();
		// Bob, viewing Ann's page, waits until its background shows the same URL Ann set.
		waitFor(() -> background.equals(((MaskImageView) page.findViewById(R.id.bg_dynamic_iv)).mUrl));
	}
}
