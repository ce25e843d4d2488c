/*
 * Drives chat features end to end through the app's screens under Robolectric. Each test registers
 * Ann and Bob as friends, logs one in, starts push, and walks from the main screen through
 * contacts and the friend's detail into a ChatActivity. An OtherDevice plays the friend's side,
 * receiving and sending through the servers, while assertions also read the server store's files,
 * offline queues and talks. Helpers find messages in the ChatAdapter's list and rebuild a row's
 * view to click the part tagged with that row. switchTo tears the chat down and logs in as the
 * other customer, so the receiver's side is checked only after sending.
 */
package com.syrenex.xuyuanchi.activity.chat;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.google.gson.JsonArray;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.quavivia.android.http.media.Player;
import com.quavivia.android.http.media.Recorder;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.OtherDevice;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.activity.contacts.ChooseContactsActivity;
import com.syrenex.xuyuanchi.activity.contacts.SortModel;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.activity.map.baidu.LocationReportActivity;
import com.syrenex.xuyuanchi.activity.red.ReceiveRedDialogActivity;
import com.syrenex.xuyuanchi.activity.red.RedDetailActivity;
import com.syrenex.xuyuanchi.activity.red.SendRedToPersonalActivity;
import com.syrenex.xuyuanchi.activity.transfer.TransferActivity;
import com.syrenex.xuyuanchi.activity.transfer.TransferDetailActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;
import com.syrenex.xuyuanchi.adapter.ChatAdapter;
import com.syrenex.xuyuanchi.entities.SelectedFriendEntity;
import com.syrenex.xuyuanchi.entities.SendFile;
import com.syrenex.xuyuanchi.entities.TalkLongClickViewEntity;
import com.syrenex.xuyuanchi.entities.chatbean.MsgFileModel;
import com.syrenex.xuyuanchi.panel.QyxAudioManage;
import com.syrenex.xuyuanchi.panel.emoji.QyxEmoji;
import com.syrenex.xuyuanchi.panel.gif.ViewGifCover;
import com.syrenex.xuyuanchi.stickers.CreateStickerActivity;
import com.syrenex.xuyuanchi.stickers.StickerActivity;
import com.syrenex.xuyuanchi.service.PushService;
import com.syrenex.xuyuanchi.views.PictureShowActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.Store;

/**
 * The chat jobs from the app's start: the first customer in the app, the second (a friend)
 * through the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private StandIns servers;
	/**
	 * Kept so that switchTo and stop can stop push before it is started again or the servers go.
	 */
	private ServiceController<PushService> push;
	private Store.Customer ann, bob;
	/**
	 * The current main screen; switchTo replaces it, and firstSession and the session checks read
	 * it.
	 */
	private TabMenuActivity main;
	/**
	 * The controller of the open chat, kept so switchTo can run its lifecycle to destroy.
	 */
	private ActivityController<ChatActivity> chat;

	@Before
	public void start() throws Exception {
		// the app's requests counted, so that a test can wait until they are answered
		servers = WalletTestSupport.startServers();
		ann = servers.store.register("13800000001", "secret", "Ann");
		bob = servers.store.register("13800000002", "secret", "Bob");
		// Befriending makes each customer appear in the other's contacts, which chat() walks.
		servers.store.befriend(ann.id, bob.id);
	}

	@After
	public void stop() throws Exception {
		AppTestSupport.stop(servers, push);
	}

	private static void idle() {
		// Runs pending main-looper tasks so panels that post their layout have children to read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The chat with friend as the customer opens it from the app's start: the main screen, the
	 * contacts, the friend's detail, "send a message".
	 */
	private ChatActivity chat(Store.Customer me, Store.Customer friend) throws Exception {
		AppTestSupport.logIn(me);
		// Login comes first, then launch, which returns the push controller stored for stopping
		// later.
		push = AppTestSupport.launch(servers, me);
		main = AppTestSupport.mainScreen();
		ListView friends = (ListView) AppTestSupport.contactsTab(main).findViewById(R.id.user_listview);
		// Contacts arrive asynchronously; the loop below has no break, so every row whose cust_id
		// matches the friend's id is clicked.
		waitFor(() -> friends.getCount() > 0);
		for (int i = 0; i < friends.getCount(); i++) {
			if (((SortModel) friends.getItemAtPosition(i)).getmFriendEntity().cust_id.equals(friend.id + "")) {
				shadowOf(friends).performItemClick(i);
			}
		}
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View send = detail.findViewById(R.id.send_msg_btn);
		// Waits until the detail shows the nickname held in the friend's server profile before
		// tapping send.
		waitFor(() -> friend.profile.get("nickname").getAsString()
				.equals(((TextView) detail.findViewById(R.id.user_detail_name)).getText().toString()));
		send.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// The controller is kept in the field, not just the activity, so switchTo can destroy it.
		chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		return chat.get();
	}

	/**
	 * The app logged in anew as customer and started again, as after a logout and a login: the
	 * main screen.
	 */
	private TabMenuActivity switchTo(Store.Customer customer) throws Exception {
		// The chat is destroyed and push stopped before the new login, so nothing of the old
		// session runs on.
		chat.pause().stop().destroy();
		AppTestSupport.stopPush(push);
		AppTestSupport.logIn(customer);
		push = AppTestSupport.launch(servers, customer);
		// Updates the field as well as returning it, so firstSession clicks on the new main
		// screen.
		return main = AppTestSupport.mainScreen();
	}

	/** The chat of the session list's first row, opened as a click on it opens it. */
	private ChatActivity firstSession() {
		ListView sessions = (ListView) main.findViewById(R.id.talk_msg_listview);
		// Row 0 is the first session; the started chat is taken from the main screen's next
		// intent.
		shadowOf(sessions).performItemClick(0);
		chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return chat.get();
	}

	/** The screen that from starts, once it has started it (after an answer from the API). */
	private static <T extends Activity> T opened(Activity from, Class<T> screen) throws InterruptedException {
		// Peeking leaves the intent queued, so the wait can repeat until the API answer has
		// started the wanted screen, which open then takes.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
				&& screen.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		return ScreenSteps.open(from, screen);
	}

	/** The messages the chat shows. */
	private static ArrayList<QyxMsgView> shown(ChatActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Unwraps the header adapter and returns ChatAdapter's own _msgList, so later reads see
		// rows added since.
		return ((ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())._msgList;
	}

	/** The last message the chat shows. */
	private static QyxMsg last(ChatActivity screen) {
		ArrayList<QyxMsgView> shown = shown(screen);
		// Throws if the chat shows no rows at all.
		return shown.get(shown.size() - 1).msg;
	}

	/** How many messages (not time rows) the chat shows. */
	private static int messages(ChatActivity screen) {
		int count = 0;
		for (QyxMsgView view : shown(screen)) {
			// Rows with msg_content_type -1 are time rows and add nothing; a time row plus two
			// messages counts 2.
			count += view.msg.msg_content_type == -1 ? 0 : 1;
		}
		return count;
	}

	/** The part of msg's row that takes clicks and long presses, as the chat lays the row out. */
	private static View bubble(ChatActivity screen, QyxMsg msg) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		ChatAdapter adapter = (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter._msgList.size(); i++) {
			// Matches by identity, not content, and builds a fresh row view (no convertView) to
			// search for the view tagged with this row.
			if (adapter._msgList.get(i).msg == msg) {
				return tagged(adapter.getView(i, null, list), adapter._msgList.get(i));
			}
		}
		throw new AssertionError(msg.content + " is not shown");
	}

	private static View tagged(View view, Object tag) {
		// Depth-first, returning the first view whose tag is the very same object, or null when
		// none is.
		if (view.getTag() == tag) {
			return view;
		}
		// The instanceof check in the condition makes leaves end the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = tagged(((ViewGroup) view).getChildAt(i), tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The detail that a click on the transfer message opens, once it shows the amount. */
	private static TransferDetailActivity transferDetail(ChatActivity screen, QyxMsg transfer) throws InterruptedException {
		bubble(screen, transfer).performClick();
		TransferDetailActivity detail = ScreenSteps.open(screen, TransferDetailActivity.class);
		// The amount is filled only after the API answers, so callers may read it once this
		// returns.
		waitFor(() -> ((TextView) detail.findViewById(R.id.transfer_amount)).length() > 0);
		return detail;
	}

	/** Clicks the entry of the chat's "more" panel that is called name. */
	private static void more(ChatActivity screen, int name) {
		screen.findViewById(R.id.addMoreBtn).performClick();
		// The pager lays out only after the looper runs; only the first page's grid is searched,
		// so entries on later pages are reported as not offered.
		idle();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.more_list_viewpager);
		GridView page = (GridView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		for (int i = 0; i < page.getChildCount(); i++) {
			// Entries match by their label text against the string resource name.
			if (screen.getString(name).equals(((TextView) page.getChildAt(i).findViewById(R.id.type_name)).getText().toString())) {
				page.getChildAt(i).findViewById(R.id.type_btn).performClick();
				return;
			}
		}
		throw new AssertionError(screen.getString(name) + " is not offered");
	}

	@Test
	public void textAndEmojiGoBothWays() throws Exception {
		ChatActivity screen = chat(ann, bob);
		OtherDevice bobsPhone = new OtherDevice(servers, bob);
		// The text the emoji panel inserts for its first emoji, in brackets.
		String smile = "[" + new QyxEmoji()._texts[0] + "]";

		EditText edit = (EditText) screen.findViewById(R.id.editText);
		edit.setText("hi ");
		// The cursor sits after "hi " so the emoji is inserted there.
		edit.setSelection(3);
		screen.findViewById(R.id.action_show_emoji_panel).performClick();
		idle();
		GridView emoji = ScreenSteps.shownPage(screen);
		emoji.performItemClick(emoji.getChildAt(0), 0, 0);
		screen.findViewById(R.id.send_btn).performClick();
		MsgTalkRecv got = (MsgTalkRecv) bobsPhone.receive();
		assertEquals(ann.id, got.from_cust_id);
		// The panel's insertion leaves a space after the bracketed name, hence the trailing space
		// expected.
		assertEquals("hi " + smile + " ", new JSONObject(got.content).getString("content"));
		// "y" is the send_status the sent message reaches once the send completes.
		waitFor(() -> messages(screen) == 1 && "y".equals(last(screen).send_status));

		assertEquals(200, bobsPhone.send(ann, "hello " + smile));
		waitFor(() -> messages(screen) == 2);
		QyxMsg received = last(screen);
		assertEquals(bob.id, received.from_cust_id);
		assertEquals("hello " + smile, received.content);

		screen.findViewById(R.id.back_layout).performClick();
		// The chat is destroyed so Bob's next message can only reach the session list, where it
		// counts as unread.
		chat.pause().stop().destroy();
		main.findViewById(R.id.tab_msg_layout).performClick();
		assertEquals(200, bobsPhone.send(ann, "are you there?"));
		ListView sessions = (ListView) main.findViewById(R.id.talk_msg_listview);
		waitFor(() -> sessions.getCount() == 1 && ((QyxTopMsg) sessions.getItemAtPosition(0)).msg_count == 1);
		assertEquals("are you there?", ((QyxTopMsg) sessions.getItemAtPosition(0)).content);
		// The tab badge shows the single unread message.
		assertEquals("1", ((TextView) main.findViewById(R.id.tab_msg_count)).getText().toString());
	}

	@Test
	public void aPictureFromTheAlbumIsSentAndShownFullSize() throws Exception {
		// Set up before the chat opens so the album offers a 1920 by 1080 picture.
		ScreenSteps.galleryPicture("beach.jpg", 1920, 1080);
		ChatActivity screen = chat(ann, bob);
		OtherDevice bobsPhone = new OtherDevice(servers, bob);

		more(screen, R.string.action_pick_image);
		ScreenSteps.pickPicture(screen, 0);
		JSONObject got = new JSONObject(((MsgTalkRecv) bobsPhone.receive()).content);
		assertEquals(2, got.getInt("type"));
		// The store's first file is the upload.
		Store.StoredFile uploaded = servers.store.files.values().iterator().next();
		assertEquals(uploaded.id + "", got.getString("fileid"));
		// The stored picture is 960 wide, half of the 1920 the album held.
		assertEquals(960, BitmapFactory.decodeByteArray(uploaded.data, 0, uploaded.data.length).getWidth());

		QyxMsg sent = last(screen);
		assertEquals(2, sent.msg_content_type);
		bubble(screen, sent).performClick();
		PictureShowActivity full = ScreenSteps.open(screen, PictureShowActivity.class);
		// The full-size pager is the first child of the activity's content view.
		ViewPager pages = (ViewPager) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		MaskImageView picture = (MaskImageView) pages.getChildAt(0);
		waitFor(() -> picture.getDrawable() != null);
		assertEquals(960, picture.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void aVoiceMessageIsRecordedAndSentAndTheReceivedOnePlayed() throws Exception {
		ChatActivity screen = chat(ann, bob);
		OtherDevice bobsPhone = new OtherDevice(servers, bob);

		// Switches the input to voice, which shows the hold-to-talk button.
		screen.findViewById(R.id.audio_switch_btn).performClick();
		Button talk = (Button) screen.findViewById(R.id.sendAudio);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Lets 200 ms of main-looper time pass so recording has begun before the recorder's output
		// path is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// what the microphone hears goes to the file the recorder was given
		Field media = Recorder.class.getDeclaredField("mMediaRecorder");
		media.setAccessible(true);
		ShadowMediaRecorder recorder = Shadow.extract(media.get(Recorder.getInstance()));
		// Writes the bytes in place of what a microphone would record.
		Files.write(new File(recorder.getOutputPath()).toPath(), "#!AMR\nAnn".getBytes(StandardCharsets.UTF_8));
		long started = QyxAudioManage.getCurrentSeconds();
		// Holds the press until two whole seconds have passed on QyxAudioManage's clock, sleeping
		// in real time.
		while (QyxAudioManage.getCurrentSeconds() < started + 2) {
			Thread.sleep(50);
		}
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		JSONObject got = new JSONObject(((MsgTalkRecv) bobsPhone.receive()).content);
		assertEquals(4, got.getInt("type"));
		// The server holds exactly the bytes written to the recorder's file.
		assertEquals("#!AMR\nAnn", new String(servers.store.files.get(got.getLong("fileid")).data, StandardCharsets.UTF_8));

		// Bob answers with a clip of his own
		Store.StoredFile clip = servers.store.saveFile("bob.amr", "#!AMR\nBob".getBytes(StandardCharsets.UTF_8));
		// Reuses Ann's message JSON, type 4 included, pointing it at Bob's clip and its hash.
		got.put("fileid", clip.id + "").put("filehash", clip.hash);
		assertEquals(200, bobsPhone.send(ann, got));
		waitFor(() -> messages(screen) == 2);
		QyxMsg received = last(screen);
		assertEquals(bob.id, received.from_cust_id);
		// Gives every played source a 2000 ms duration so the shadow player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		bubble(screen, received).performClick();
		waitFor(() -> Player.getInstance().GetIsPlaying());
		String played = received.baseContentModel.getAttachmentModel().getFileLocalPath();
		// The file the chat played is a local copy with Bob's bytes, so it was fetched from the
		// server.
		assertEquals("#!AMR\nBob", new String(Files.readAllBytes(new File(played).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aFileIsSentAndDownloadedOnTheOtherSide() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
		folder.mkdirs();
		// Mounted external storage with Documents/notes.txt for the file chooser to browse.
		Files.write(new File(folder, "notes.txt").toPath(), "minutes".getBytes(StandardCharsets.UTF_8));
		ChatActivity screen = chat(ann, bob);

		more(screen, R.string.local_file);
		// The chat starts the chooser for a result, which is handed back by hand below.
		ShadowActivity.IntentForResult toChooser = shadowOf(screen).getNextStartedActivityForResult();
		ChooseSendFileActivity chooser = Robolectric.buildActivity(ChooseSendFileActivity.class, toChooser.intent).setup().get();
		chooser.findViewById(R.id.choose_other_file_layout).performClick();
		ShadowActivity.IntentForResult toFolders = shadowOf(chooser).getNextStartedActivityForResult();
		FolderListActivity folders = Robolectric.buildActivity(FolderListActivity.class, toFolders.intent).setup().get();
		// The list is looked up again on each pass because clicking Documents changes the folder
		// shown; each pass clicks the first matching row.
		for (String name : new String[] { "Documents", "notes.txt" }) {
			ListView files = (ListView) folders.findViewById(R.id.files);
			for (int i = 0; i < files.getCount(); i++) {
				if (((SendFile) files.getItemAtPosition(i)).fileName.equals(name)) {
					shadowOf(files).performItemClick(i);
					break;
				}
			}
		}
		folders.findViewById(R.id.title_right_layout).performClick();
		// Results travel back in order: folder list to chooser, then chooser to chat.
		shadowOf(chooser).receiveResult(toFolders.intent, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
		shadowOf(screen).receiveResult(toChooser.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		// Bob has no app running, so the file message waits in his offline queue.
		waitFor(() -> servers.store.offline(bob.id).size() == 1);

		switchTo(bob);
		ChatActivity bobsChat = firstSession();
		QyxMsg file = last(bobsChat);
		assertEquals(6, file.msg_content_type);
		bubble(bobsChat, file).performClick();
		DownloadFileActivity download = ScreenSteps.open(bobsChat, DownloadFileActivity.class);
		Button button = (Button) download.findViewById(R.id.download_file_btn);
		button.performClick();
		// The button text turns to "open file" once the download has finished.
		waitFor(() -> download.getString(R.string.open_file).equals(button.getText().toString()));
		File copy = new File(((MsgFileModel) file.baseContentModel).getAttachmentModel().getFileLocalPath());
		assertEquals("minutes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aLocationAndAContactCardAreSent() throws Exception {
		Store.Customer cat = servers.store.register("13800000003", "secret", "Cat");
		// Cat becomes Ann's second friend, so the card picker lists three people.
		servers.store.befriend(ann.id, cat.id);
		// Set before the chat opens, ahead of opening the location screen.
		System.setProperty("baidu.location", "31.2304,121.4737");
		ChatActivity screen = chat(ann, bob);
		OtherDevice bobsPhone = new OtherDevice(servers, bob);

		more(screen, R.string.action_location);
		LocationReportActivity report = ScreenSteps.open(screen, LocationReportActivity.class);
		TextView address = (TextView) report.findViewById(R.id.map_bubbleText);
		// Waits until the map bubble shows an address.
		waitFor(() -> address.length() > 0);
		report.findViewById(R.id.title_right_layout).performClick();
		ScreenSteps.back(screen, report);
		JSONObject location = new JSONObject(((MsgTalkRecv) bobsPhone.receive()).content);
		assertEquals(17, location.getInt("type"));
		assertEquals(address.getText().toString(), location.getString("content"));
		// Latitude 31.2304 from the property lies within 0.1 of 31.2.
		assertEquals(31.2, location.getDouble("latitude"), 0.1);

		more(screen, R.string.action_crad);
		ChooseContactsActivity choose = ScreenSteps.open(screen, ChooseContactsActivity.class);
		ListView people = (ListView) choose.findViewById(R.id.pinnedListView);
		// the customer, then the friends
		waitFor(() -> people.getAdapter() != null && people.getCount() == 3);
		for (int i = 0; i < people.getCount(); i++) {
			if (((SelectedFriendEntity) people.getItemAtPosition(i)).friend.cust_id.equals(cat.id + "")) {
				shadowOf(people).performItemClick(i);
			}
		}
		ScreenSteps.back(screen, choose);
		// The card is sent only after the confirmation dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		JSONObject card = new JSONObject(((MsgTalkRecv) bobsPhone.receive()).content);
		assertEquals(31, card.getInt("type"));
		assertEquals(cat.id + "", card.getString("cust_id"));
		assertEquals("Cat", card.getString("cust_name"));
		bubble(screen, last(screen)).performClick();
		// The card bubble opens the detail of the customer in the card.
		assertEquals(cat.id + "", ScreenSteps.open(screen, UserDetailActivity.class).getIntent().getStringExtra("cust_id"));
	}

	/** Opens the tab at index of the chat's face panel (emoji, own stickers, GIF faces...): its shown page. */
	private static GridView faces(ChatActivity screen, int index) {
		screen.findViewById(R.id.action_show_emoji_panel).performClick();
		idle();
		((RecyclerView) screen.findViewById(R.id.recyclerview_horizontal)).findViewHolderForAdapterPosition(index).itemView.performClick();
		idle();
		return ScreenSteps.shownPage(screen);
	}

	/** Clicks the cover of the page whose gif name passes. */
	private static void clickCover(GridView page, Predicate<String> gifName) {
		for (int i = 0; i < page.getCount(); i++) {
			// Clicks the first cover whose gif name passes; none passing is an error.
			if (gifName.test(((ViewGifCover) page.getItemAtPosition(i)).gifName)) {
				page.performItemClick(page.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no such cover");
	}

	@Test
	public void aGifFaceAndAnOwnStickerAreSent() throws Exception {
		ScreenSteps.galleryPicture("smile.jpg", 400, 300);
		ChatActivity screen = chat(ann, bob);
		OtherDevice bobsPhone = new OtherDevice(servers, bob);

		GridView gifs = faces(screen, 2);
		// The second cover of tab 2.
		gifs.performItemClick(gifs.getChildAt(1), 1, 1);
		JSONObject gif = new JSONObject(((MsgTalkRecv) bobsPhone.receive()).content);
		assertEquals(16, gif.getInt("type"));
		assertEquals("yutumei_2.gif", gif.getString("content"));

		// a sticker of my own, made from a picture through the panel's "add" cover
		clickCover(faces(screen, 1), "loac_add"::equals);
		StickerActivity stickers = ScreenSteps.open(screen, StickerActivity.class);
		GridView grid = (GridView) stickers.findViewById(R.id.sticker_gd);
		// The sticker grid gets its adapter asynchronously.
		waitFor(() -> grid.getAdapter() != null);
		grid.performItemClick(null, 0, 0);
		ScreenSteps.pickPicture(stickers, 0);
		CreateStickerActivity create = ScreenSteps.open(stickers, CreateStickerActivity.class);
		create.findViewById(R.id.title_right_layout).performClick();
		ScreenSteps.back(stickers, create);
		// The store's first file is taken as the sticker just made.
		Store.StoredFile made = servers.store.files.values().iterator().next();
		// Any cover other than the "add" cover is the new sticker.
		clickCover(faces(screen, 1), name -> !"loac_add".equals(name));
		JSONObject sticker = new JSONObject(((MsgTalkRecv) bobsPhone.receive()).content);
		assertEquals(16, sticker.getInt("type"));
		assertEquals(made.id + "", sticker.getString("fileid"));
		assertEquals(made.hash, sticker.getString("filehash"));
	}

	/** Long-presses msg in the chat and picks the action called name. */
	private static void longPress(ChatActivity screen, QyxMsg msg, int name) {
		bubble(screen, msg).performLongClick();
		// The long press opens a dialog whose last content child is the action list.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
		ListView actions = (ListView) content.getChildAt(content.getChildCount() - 1);
		for (int i = 0; i < actions.getCount(); i++) {
			// Actions match by string resource id, not by text.
			if (((TalkLongClickViewEntity) actions.getItemAtPosition(i)).resourceId == name) {
				shadowOf(actions).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(screen.getString(name) + " is not offered");
	}

	/** The message the chat shows with the content. */
	private static QyxMsg shown(ChatActivity screen, String content) {
		// Returns the first message with exactly this content, or null when none is shown.
		for (QyxMsgView view : shown(screen)) {
			if (content.equals(view.msg.content)) {
				return view.msg;
			}
		}
		return null;
	}

	@Test
	public void aLongPressedMessageIsCopiedForwardedCollectedRevokedAndDeleted() throws Exception {
		Store.Customer cat = servers.store.register("13800000003", "secret", "Cat");
		servers.store.befriend(ann.id, cat.id);
		ChatActivity screen = chat(ann, bob);
		OtherDevice bobsPhone = new OtherDevice(servers, bob);
		OtherDevice catsPhone = new OtherDevice(servers, cat);
		assertEquals(200, catsPhone.send(ann, "hello Ann"));
		assertEquals(200, bobsPhone.send(ann, "meet at noon"));
		// Cat writes first, so both Cat and Bob have talks with Ann for forwarding.
		waitFor(() -> shown(screen, "meet at noon") != null);

		longPress(screen, shown(screen, "meet at noon"), R.string.copy);
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("meet at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		longPress(screen, shown(screen, "meet at noon"), R.string.Forwarding);
		PickTalkActivity pick = ScreenSteps.open(screen, PickTalkActivity.class);
		ListView talks = (ListView) pick.findViewById(R.id.pick_talk_list);
		// Waits for three talks.
		waitFor(() -> talks.getCount() == 3);
		for (int i = 1; i < talks.getCount(); i++) {
			// A row view is built to read its name, and the matching row is clicked.
			View row = talks.getAdapter().getView(i, null, talks);
			if ("Cat".equals(((TextView) row.findViewById(R.id.talk_name)).getText().toString())) {
				shadowOf(talks).performItemClick(i);
			}
		}
		pick.findViewById(R.id.title_right_layout).performClick();
		// Forwarding happens only after the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		assertEquals("meet at noon", new JSONObject(((MsgTalkRecv) catsPhone.receive()).content).getString("content"));
		ScreenSteps.back(screen, pick);
		// After returning to the chat, its forward-success bar is visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.forward_success_layout).getVisibility());

		longPress(screen, shown(screen, "meet at noon"), R.string.collect);
		waitFor(() -> {
			try {
				// Polls the server's favourites list; the lambda cannot throw a checked
				// IOException, so it is wrapped.
				JsonArray favorites = AppTestSupport.call(servers, ann, "Favorite/Favorite/myFavoriteList", "pageIndex", "1").getAsJsonArray("data");
				return favorites.size() == 1 && "meet at noon".equals(favorites.get(0).getAsJsonObject().get("content").getAsString());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});

		EditText edit = (EditText) screen.findViewById(R.id.editText);
		edit.setText("oops");
		screen.findViewById(R.id.send_btn).performClick();
		// Takes Bob's copy of "oops" off his device, so the next receive gets the revoke.
		bobsPhone.receive();
		// Only a message whose send has completed is withdrawn here.
		waitFor(() -> "y".equals(shown(screen, "oops").send_status));
		longPress(screen, shown(screen, "oops"), R.string.withdraw);
		// Withdrawing first starts the loading screen.
		assertEquals(DialogLoadingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		JSONObject revoke = new JSONObject(((MsgTalkRecv) bobsPhone.receive()).content);
		assertEquals(7, revoke.getInt("type"));
		// The withdrawn message leaves the list and a notice with the me_withdraw text takes its
		// place.
		waitFor(() -> shown(screen, "oops") == null && shown(screen, screen.getString(R.string.me_withdraw)) != null);

		longPress(screen, shown(screen, "meet at noon"), R.string.delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		assertNull(shown(screen, "meet at noon"));
		// After the delete, the notice is the last message stored for the Ann and Bob chat.
		assertEquals(screen.getString(R.string.me_withdraw), new TalkMsgManager().queryChatLast(ann.id, bob.id, 0).content);
	}

	@Test
	public void theChatDetailsClearTheHistory() throws Exception {
		ChatActivity screen = chat(ann, bob);
		OtherDevice bobsPhone = new OtherDevice(servers, bob);
		((EditText) screen.findViewById(R.id.editText)).setText("hi Bob");
		screen.findViewById(R.id.send_btn).performClick();
		// Drains Bob's copy of the message.
		bobsPhone.receive();
		assertEquals(200, bobsPhone.send(ann, "hi Ann"));
		waitFor(() -> messages(screen) == 2);

		// The title's right button opens the chat details.
		screen.findViewById(R.id.title_right_layout).performClick();
		TalkPersonalDetailActivity details = ScreenSteps.open(screen, TalkPersonalDetailActivity.class);
		assertEquals("Bob", ((TextView) details.findViewById(R.id.name)).getText().toString());
		details.findViewById(R.id.clear_messages).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		// Waits for the "delete completed" toast and for the open chat to show no messages.
		waitFor(() -> details.getString(R.string.delete_completed).equals(ShadowToast.getTextOfLatestToast()) && messages(screen) == 0);
		assertNull(new TalkMsgManager().queryChatLast(ann.id, bob.id, 0));
		ListView sessions = (ListView) main.findViewById(R.id.talk_msg_listview);
		// Clearing also removes the session from the main screen's list.
		waitFor(() -> sessions.getCount() == 0);
	}

	@Test
	public void aRedPacketAndATransferSentInTheChatAreOpenedByTheOtherSide() throws Exception {
		ChatActivity screen = chat(ann, bob);
		WalletTestSupport.setPayPassword(servers, WalletTestSupport.PAY_PWD);
		// A charge of 50 gives Ann enough balance for 12 plus 20.
		WalletTestSupport.paidCharge("50");

		more(screen, R.string.red);
		SendRedToPersonalActivity red = ScreenSteps.open(screen, SendRedToPersonalActivity.class);
		// Lets the screen's pending work finish before the amounts are typed.
		WalletTestSupport.settle();
		((EditText) red.findViewById(R.id.red_total_money_et)).setText("12");
		((EditText) red.findViewById(R.id.red_content_et)).setText("恭喜");
		red.findViewById(R.id.send_btn).performClick();
		WalletTestSupport.typePayPassword(WalletTestSupport.PAY_PWD);
		ScreenSteps.back(screen, red);
		more(screen, R.string.transfer);
		TransferActivity transfer = ScreenSteps.open(screen, TransferActivity.class);
		WalletTestSupport.settle();
		((EditText) transfer.findViewById(R.id.amount_et)).setText("20");
		((EditText) transfer.findViewById(R.id.remark_et)).setText("lunch");
		transfer.findViewById(R.id.comfirm_btn).performClick();
		WalletTestSupport.typePayPassword(WalletTestSupport.PAY_PWD);
		// Bob's offline queue holds both the packet and the transfer.
		waitFor(() -> servers.store.offline(bob.id).size() == 2);
		// the payer's chat shows the transfer too, which opens the payer's record
		waitFor(() -> last(screen).msg_content_type == 29);
		TransferDetailActivity paid = transferDetail(screen, last(screen));
		// The payer's record shows the amount as negative.
		assertEquals("-20.00", ((TextView) paid.findViewById(R.id.transfer_amount)).getText().toString());
		assertEquals("Bob", ((TextView) paid.findViewById(R.id.nick_name)).getText().toString());

		switchTo(bob);
		ChatActivity bobsChat = firstSession();
		waitFor(() -> messages(bobsChat) == 2);
		QyxMsg packet = null, transferred = null;
		for (QyxMsgView view : shown(bobsChat)) {
			// Keeps the last message of each type: 32 for the packet, 29 for the transfer.
			packet = view.msg.msg_content_type == 32 ? view.msg : packet;
			transferred = view.msg.msg_content_type == 29 ? view.msg : transferred;
		}
		bubble(bobsChat, packet).performClick();
		ReceiveRedDialogActivity open = opened(bobsChat, ReceiveRedDialogActivity.class);
		assertEquals("恭喜", ((TextView) open.findViewById(R.id.content_tv)).getText().toString());
		open.findViewById(R.id.received_red_btn).performClick();
		// Advances 500 ms of main-looper time so the work following the tap runs before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		RedDetailActivity redDetail = opened(open, RedDetailActivity.class);
		assertEquals("12.00", ((TextView) redDetail.findViewById(R.id.send_red_money_tv)).getText().toString());

		TransferDetailActivity received = transferDetail(bobsChat, transferred);
		assertEquals("20.00", ((TextView) received.findViewById(R.id.transfer_amount)).getText().toString());
		// 12.00 from the packet plus 20.00 from the transfer make the 32.00 expected.
		assertEquals("32.00", WalletTestSupport.balance());
	}

	@Test
	public void aMessageToAFormerFriendIsHeldAndOffersTheFriendRequest() throws Exception {
		ChatActivity screen = chat(ann, bob);
		OtherDevice bobsPhone = new OtherDevice(servers, bob);
		// Bob drops Ann through the API; status 0 is the answer expected.
		assertEquals(0, AppTestSupport.call(servers, bob, "Friend/Friend/deleteFriend", "custid", ann.id + "").get("status").getAsInt());
		// Waits until Ann's local record of Bob has an empty cust_id, as after the friendship
		// ends.
		waitFor(() -> FriendDB.getFriend(bob.id + "").cust_id.isEmpty());

		((EditText) screen.findViewById(R.id.editText)).setText("still there?");
		screen.findViewById(R.id.send_btn).performClick();
		// Two rows: the held message and the notice after it.
		waitFor(() -> messages(screen) == 2);
		assertEquals("n", shown(screen, "still there?").send_status);
		// The server stored no talk, so the message was not delivered.
		assertTrue(servers.store.talks.isEmpty());
		ArrayList<QyxMsgView> rows = shown(screen);
		QyxMsg notice = rows.get(rows.size() - 1).msg;
		// The notice is the verif_msg_content text formatted with Bob's name.
		assertEquals(MessageFormat.format(screen.getString(R.string.verif_msg_content), "Bob"), notice.content);

		// the notice's link asks for the friendship again
		ListView list = (ListView) screen.findViewById(R.id.listView);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(rows.size() - 1, null, list);
		TextView text = (TextView) row.findViewById(R.id.system_text);
		((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.dialog_edit)).setText("it's Ann");
		ask.findViewById(R.id.positive_btn).performClick();
		JSONObject request = new JSONObject(((MsgTalkRecv) bobsPhone.receive()).content);
		// Type 8 is the request Bob receives, carrying the text typed into the dialog.
		assertEquals(8, request.getInt("type"));
		assertEquals("it's Ann", request.getString("content"));
	}

	@Test
	public void aResentMessageToAFormerFriendStaysShownAsFailed() throws Exception {
		ChatActivity screen = chat(ann, bob);
		AppTestSupport.call(servers, bob, "Friend/Friend/deleteFriend", "custid", ann.id + "");
		waitFor(() -> FriendDB.getFriend(bob.id + "").cust_id.isEmpty());
		((EditText) screen.findViewById(R.id.editText)).setText("still there?");
		screen.findViewById(R.id.send_btn).performClick();
		waitFor(() -> messages(screen) == 2);

		// a tap on the failed mark, and "sure", sends it again; it is held again
		int at = 0;
		// Finds the row index of the message, since the failed mark lives in that row's view.
		while (!"still there?".equals(shown(screen).get(at).msg.content)) {
			at++;
		}
		ListView list = (ListView) screen.findViewById(R.id.listView);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(at, null, list).findViewById(R.id.send_status).performClick();
		// Resending happens only after the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		QyxMsg resent = shown(screen, "still there?");
		assertNotNull("the resent message is not shown", resent);
		// The resend is held too, so the message stays marked "n".
		assertEquals("n", resent.send_status);
	}
}
