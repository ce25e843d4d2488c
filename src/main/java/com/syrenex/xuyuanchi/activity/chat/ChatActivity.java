/*
 * Runs the chat screen for a single session, where session type 1 is handled as a personal chat
 * and type 2 as a group chat. Stored messages are read a page at a time through TalkMsgManager
 * into a ChatAdapter on a BlockingListView, and older pages are prepended when the list is
 * scrolled to the top. MsgReceiver turns broadcasts into myHandler messages (what 3, 5, 7, 11), so
 * incoming messages, send results, clears and download paths all update the list on the activity's
 * thread. Text, audio and GIFs come from FacePanelManager, and other content comes back from
 * picker activities in onActivityResult. All of it is wrapped in a content model and passed to
 * sendMsgByContentModel, which appends the sent message. onCreate must run initView, initListener,
 * initData and initFacePanelView in that order, and initData is run again by onNewIntent and by
 * the forward result to reset state.
 */
package com.syrenex.xuyuanchi.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.media.Player;
import com.quavivia.android.http.utils.FileUtils;
import com.quavivia.android.http.utils.Utils;
import com.quavivia.android.http.view.ResizeLayout;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.PageData;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.view.BlockingListView;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.CameraActivity;
import com.syrenex.xuyuanchi.activity.OaWebViewActivity;
import com.syrenex.xuyuanchi.activity.PushServiceConn;
import com.syrenex.xuyuanchi.activity.contacts.ChooseContactsActivity;
import com.syrenex.xuyuanchi.activity.crowdfund.CrowdFundActivity;
import com.syrenex.xuyuanchi.activity.funds.FundsHandle;
import com.syrenex.xuyuanchi.activity.funds.FundsManageActivity;
import com.syrenex.xuyuanchi.activity.funds.GetFundsChatAmountInvokeItem;
import com.syrenex.xuyuanchi.activity.group.GroupDetailActivity;
import com.syrenex.xuyuanchi.activity.group.GroupMemberActivity;
import com.syrenex.xuyuanchi.activity.map.baidu.LocationReportActivity;
import com.syrenex.xuyuanchi.activity.red.SendRedToGroupActivity;
import com.syrenex.xuyuanchi.activity.red.SendRedToPersonalActivity;
import com.syrenex.xuyuanchi.activity.transfer.TransferActivity;
import com.syrenex.xuyuanchi.adapter.ChatAdapter;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;
import com.syrenex.xuyuanchi.configuration.ShareData;
import com.syrenex.xuyuanchi.entities.ImageSize;
import com.syrenex.xuyuanchi.entities.SendFile;
import com.syrenex.xuyuanchi.entities.chatbean.AttachModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgAudioModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgCradModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgCrowdFundsModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgFileModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgGifModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgImageModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgLocationModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgRedModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgTextModel;
import com.syrenex.xuyuanchi.panel.FacePanelManager;
import com.syrenex.xuyuanchi.panel.PanelManagerInterface;
import com.syrenex.xuyuanchi.panel.PanelMoreManager;
import com.syrenex.xuyuanchi.panel.gif.ViewGifCover;
import com.syrenex.xuyuanchi.panel.more.IMoreOnClickListener;
import com.syrenex.xuyuanchi.widget.DialogUtility;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ChatActivity extends Activity {
	/**
	 * Prepends are done with setBlockLayoutChildren(true), so the list does not lay out between
	 * the data change and the restored scroll position; list position 0 is the loading header
	 * added in initView.
	 */
	private BlockingListView listView;
	/**
	 * Replaced by a new ChatAdapter in initData and when a clear broadcast arrives (what 7), so
	 * code holding the old instance would miss later updates.
	 */
	private ChatAdapter messageAdapter;
	private ResizeLayout mResizeLayout;
	private EditText sendEdit;
	private TextView titleTextView;
	/**
	 * Row count for the next database page; reset to 10 before each older-page load, but initData
	 * sets it to count - 10 when more than 10 messages are unread, e.g. 25 unread gives 15 for the
	 * banner load.
	 */
	protected int pageSize = 10;
	private String to_name;
	/**
	 * Sender name stamped on every outgoing content model: the user's group nickname when one is
	 * set, otherwise the account name.
	 */
	private String from_cust_name = "";
	/**
	 * Output sizes handed to CameraActivity; cleared and refilled on each camera request so
	 * repeated requests do not accumulate entries.
	 */
	private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
	private InputMethodManager inputManager;
	private QYXApplication application;
	private RelativeLayout hasNewFriendButton;
	/**
	 * Content taken from the "forwardMsg" extra; sent only after the user confirms the dialog from
	 * showForwardDialog.
	 */
	private BaseContentModel forwardMessage;
	private TextView group_funds_amount;
	/**
	 * Supplied later by the face panel through onSendHideFacePanel, so it is null until then and
	 * most callers check it first.
	 */
	private PanelManagerInterface.IHideFacePanel hideFacePanel;

	private LinearLayout forward_success_layout;
	private GroupMemberManager mGroupMemberManager = new GroupMemberManager();
	private RelativeLayout group_funds_layout;

	/**
	 * Pairs a message number with the server status code so both travel in one Message.obj to the
	 * what 5 branch.
	 */
	private class SendStatusCls {
		private String msg_no;
		private int status_code;
	}

	/**
	 * Read from the "session" parcelable in initData; nearly every method dereferences it and so
	 * depends on initData having run first.
	 */
	private SessionModel sessionModel = null;
	/**
	 * Group member count from the group entity, shown in parentheses after the title by onResume.
	 */
	private int has_count = 0;
	/**
	 * 1 when the stored group entity marks the user as admin; only then is the join-request button
	 * shown.
	 */
	private int is_group_admin = 0;
	private View recordView;

	private TextView unread_msg;
	private TextView unread_msg_count_tv;
	private RelativeLayout unread_msg_layout;

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity;
	 * broadcasts post here so list changes happen in one place.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// what 3 carries the list of newly received messages from ACTION_MSG_RECIVE.
			if (msg.what == 3) {
				ArrayList<QyxMsg> arrayList = (ArrayList<QyxMsg>) msg.obj;

				boolean is_show_msg = false;
				// Duplicate guard: if the adapter's last row has the same _id as the last message
				// in the batch, the whole batch is treated as already shown and skipped.
				int count = messageAdapter.getCount();
				if (count > 0) {
					QyxMsg messageLast = messageAdapter._msgList.get(count - 1).msg;
					if (messageLast._id == arrayList.get(arrayList.size() - 1)._id) {
						is_show_msg = true;
					}
				}
				if (!is_show_msg) {
					boolean HAS_APPLY_JOIN_GROUP_TALK = false;
					int size = arrayList.size();
					for (int i = 0; i < size; i++) {
						QyxMsgView mQyxMsgView = new QyxMsgView();
						mQyxMsgView.msg = arrayList.get(i);
						messageAdapter.addMessage(mQyxMsgView);

						// 如果有新的请求二维码扫码加群的消息
						if (arrayList.get(i).msg_content_type == 25) {
							HAS_APPLY_JOIN_GROUP_TALK = true;
						}
					}

					if (HAS_APPLY_JOIN_GROUP_TALK) {
						// 群管理员收到扫码加群请求时，要提示
						if (is_group_admin == 1) {
							hasNewFriendButton.setVisibility(View.VISIBLE);
						}
						scrollToEnd();
					} else {
						// is_get_history is true while the user is scrolled away from the bottom;
						// new rows are then counted in the bottom badge instead of forcing a jump
						// to the end.
						if (is_get_history) {
							try {
								int unread_count = 0;
								if (!TextUtils.isEmpty(unread_msg.getText().toString())) {
									// "99" is the display cap, so the real count is kept in the
									// tag: e.g. tag 120 plus 3 new gives tag 123, the text stays
									// "99", and the method returns early.
									if (unread_msg.getText().equals("99")) {
										if (unread_msg.getTag() != null) {
											unread_count = (Integer) unread_msg.getTag();
										}
										unread_count += arrayList.size();
										unread_msg.setTag(unread_count);
										unread_msg.setVisibility(View.VISIBLE);
										return false;
									} else {
										// Below the cap the shown number is the running count:
										// badge "5" plus 2 new messages gives 7, stored in the tag
										// and shown as "7".
										unread_count = Integer.valueOf(unread_msg.getText().toString());
										unread_count += arrayList.size();
									}
								} else {
									unread_count += arrayList.size();
								}

								unread_msg.setTag(unread_count);
								// Counts of 99 or more display as "99"; the exact value stays in
								// the tag for onScroll to count down.
								if (unread_count < 99) {
									unread_msg.setText("" + unread_count);
								} else {
									unread_msg.setText("99");
								}
								unread_msg.setVisibility(View.VISIBLE);

							} catch (Exception e) {
								unread_msg.setVisibility(View.GONE);
								unread_msg.setText("");
							}
						} else {
							// At the bottom the list follows the new messages.
							scrollToEnd();
						}
					}
				}
			} else if (msg.what == 5) {
				// what 5 comes from ACTION_MSG_SEND_STAUTS; updateMsgStatus maps the code to a
				// status flag.
				SendStatusCls mSendStatusCls = (SendStatusCls) msg.obj;
				updateMsgStatus(mSendStatusCls.msg_no, mSendStatusCls.status_code);
			} else if (msg.what == 7) {
				// what 7 follows CLEAR_MSG_ACTION: getDBmsgAndRefresh replaces qyxMsgsArrayList
				// with the queried page, and a fresh adapter is then built over that list.
				qyxMsgsArrayList.clear();
				getDBmsgAndRefresh();
				messageAdapter = new ChatAdapter(ChatActivity.this, qyxMsgsArrayList, sendEdit,is_show_group_member_name);
				listView.setAdapter(messageAdapter);
				if (qyxMsgsArrayList.size() > 0) {
					scrollToEnd();
				}
			} else if (msg.what == 10) {
				// Passes an empty status string for the message number carried in msg.obj.
				messageAdapter.updateListViewSendStatus(msg.obj.toString(), "");
			} else if (msg.what == 11) {
				// what 11 copies the downloaded file's local path into the row with the same
				// msg_no, stopping at the first match, then redraws.
				if (messageAdapter != null) {
					QyxMsg message = (QyxMsg) msg.obj;
					int len = messageAdapter._msgList.size();
					for (int i = 0; i < len; i++) {

						if (messageAdapter._msgList.get(i).msg.msg_no
								.equals(message.msg_no)) {
							messageAdapter._msgList.get(i).msg.baseContentModel
									.getAttachmentModel().setFileLocalPath(
											message.baseContentModel
													.getAttachmentModel()
													.getFileLocalPath());
							break;
						}

					}
					messageAdapter.notifyDataSetChanged();
				}
			}

			// Returning false lets Handler.handleMessage run as well, and the plain Handler built
			// here adds nothing there.
			return false;
		}
	});

	private MsgReceiver msgReceiver;
	private TopListMsgManager topListMsgManager = new TopListMsgManager();

	/**
	 * Last page returned by queryMsg; its time_msg_count is added to the adapter's running total.
	 */
	private PageData mPageData = null;
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	private TalkMsgManager msgManager = new TalkMsgManager();

	/**
	 * 真正显示的数据
	 */
	private ArrayList<QyxMsgView> qyxMsgsArrayList = new ArrayList<QyxMsgView>();

	private CircularProgressView loading;
	/**
	 * Supplies the album directory for compressed photos and the timestamped files that recordings
	 * are copied into.
	 */
	private FileUtils fileUtils = new FileUtils("QuaviVia");

	/**
	 * Set by the scroll listener when the last row is not visible, cleared at the bottom and by
	 * scrollToEnd.
	 */
	private boolean is_get_history = false;

	private String group_talk_member = "";

	/**
	 * True while a page load is in flight, which stops the scroll listener from starting another;
	 * it starts true and is cleared by the runnable posted in getDBmsgAndRefresh.
	 */
	private boolean is_freshing = true;
	/**
	 * Cleared once a page comes back with fewer rows than pageSize, after which scrolling to the
	 * top no longer loads history.
	 */
	private boolean freshable = true;

	private TextView rightTextView;

	/**
	 * Closes the face panel and keyboard and stops audio playback before finishing, so nothing
	 * keeps playing after the screen is gone.
	 */
	private void finishActivity() {
		if (hideFacePanel != null) {
			hideFacePanel.hideFacePanel();
		}
		inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0); // 强制隐藏键盘
		Player.getInstance().Stop();
		finish();
	}

	/**
	 * Updated in onScroll; true when position 0, the loading header, is the first visible item.
	 */
	private boolean isScrollTop = false;

	/**
	 * Also sets is_freshing, so showing the spinner marks a load in flight and hiding it marks the
	 * end of one.
	 */
	private void is_show_pb(boolean show) {
		is_freshing = show;
		if (!show) {
			loading.setVisibility(View.GONE);
		} else {
			loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds views once per activity instance; initData relies on these fields and is run again
	 * without calling this.
	 */
	private Object initView() {
		forward_success_layout = (LinearLayout) findViewById(R.id.forward_success_layout);
		group_funds_layout = (RelativeLayout) findViewById(R.id.group_funds_layout);
		group_funds_amount = (TextView) findViewById(R.id.group_funds_tv);
		mResizeLayout = (ResizeLayout) findViewById(R.id.messagelist);

		recordView = findViewById(R.id.recordView);

		unread_msg = (TextView) findViewById(R.id.unread_msg_bottom_tv);
		unread_msg_count_tv = (TextView) findViewById(R.id.unread_msg_top_count_tv);
		unread_msg_layout = (RelativeLayout) findViewById(R.id.unread_msg_top_layout);

		hasNewFriendButton = (RelativeLayout) findViewById(R.id.has_new_friend);

		// Pattern filled with the member count by getInfo when a group has no name.
		group_talk_member = getResources().getString(R.string.group_talk_memeber);

		titleTextView = (TextView) findViewById(R.id.title_textview);

		rightTextView = (TextView) findViewById(R.id.title_right_tv);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		rightTextView.setText(getResources().getString(R.string.setting));

		listView = (BlockingListView) findViewById(R.id.listView);
		sendEdit = (EditText) findViewById(R.id.editText);

		View headerLayout = View.inflate(this, R.layout.activity_loading_progressbar, null);
		loading = (CircularProgressView) headerLayout.findViewById(R.id.loading);

		// The header is added before any adapter is set, which older platform versions require for
		// addHeaderView.
		listView.addHeaderView(headerLayout);

		return this;
	}

	private Object initListener() {
		group_funds_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens funds management for this chat with selected_type 1.
				Intent intent = new Intent(ChatActivity.this, FundsManageActivity.class);
				intent.putExtra("chat_id", sessionModel.getSessionId() + "");
				intent.putExtra("selected_type", 1);
				startActivity(intent);
			}
		});

		findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				group_funds_layout.setVisibility(View.GONE);
			}
		});

		hasNewFriendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// The top banner loads the unread page sized by initData (count - 10), then resets
		// pageSize to 10; e.g. with 25 unread, 10 rows came from initData and this click loads 15
		// more.
		unread_msg_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 将未读消息添加到列表顶部
				getDBmsgAndRefresh();
				pageSize = 10;
				// Scrolls to the very top after 500 ms so the newly prepended unread rows are in
				// view.
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.setSelection(0);
					}
				}, 500);
				messageAdapter.addUnreadMsgLineToTop();
				unread_msg_layout.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(sendEdit);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The detail screen uses request code 100; onActivityResult finishes on result 101
				// and refreshes name settings on 102.
				Bundle bu = new Bundle();
				bu.putString("to_id", sessionModel.getSessionId() + "");
				bu.putString("chatType", sessionModel.getSessionType() + "");

				if (sessionModel.getSessionType() == 1) {
					bu.putString("name", to_name);
					Utils.startActivityForResult(ChatActivity.this, TalkPersonalDetailActivity.class, bu, 100);
				} else {
					Utils.startActivityForResult(ChatActivity.this, GroupDetailActivity.class, bu, 100);
				}

			}
		});

		// 标题栏 后退按钮
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any position short of the last row counts as reading history, so new messages
				// add to the badge instead of scrolling.
				int l = listView.getLastVisiblePosition();
				// 未滚动到底部
				if (l < listView.getCount()-1) {
					is_get_history = true;
				}
				// Reaching the last row clears the history flag and hides the bottom badge,
				// because everything is now visible.
				if (unread_msg != null && listView.getLastVisiblePosition() == listView.getCount() - 1) {
					is_get_history = false;

					if (unread_msg.getVisibility() == View.VISIBLE) {
						unread_msg.setVisibility(View.GONE);
						unread_msg.setText("");
					}
				}

				// Loads an older page only when scrolling has come to rest at the top, no load is
				// running and more history remains; the 500 ms delay leaves the spinner visible
				// first.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isScrollTop && !is_freshing && freshable) {// 拉到顶
					is_show_pb(true);
					// The unread banner is hidden here because this load already brings in older
					// rows.
					if (unread_msg_layout.getVisibility() == View.VISIBLE) {
						unread_msg_layout.setVisibility(View.GONE);
					}

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							pageSize = 10;
							getDBmsgAndRefresh();
						}
					}, 500);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// The tag counts unread rows at the bottom, and one is marked seen when the last
				// visible position reaches count - tag: with 30 rows and tag 3, position 27 makes
				// it 2, then 28 makes it 1, and 29 makes it 0 and hides the badge.
				if (!TextUtils.isEmpty(unread_msg.getText().toString()) && unread_msg.getTag() != null) {
					int count = (Integer) unread_msg.getTag();
					if (listView.getLastVisiblePosition() == (listView.getCount() - count)) {
						count = count - 1;
						unread_msg.setTag(count);
						if (count > 99) {
							unread_msg.setText("99");
						} else if (count < 1) {

							unread_msg.setVisibility(View.GONE);
							unread_msg.setText("");
						} else {
							unread_msg.setText(count + "");
						}
					}
				}

				// Position 0 is the header, so this means the list is at its top edge.
				if (firstVisibleItem == 0) {
					isScrollTop = true;
				} else {
					isScrollTop = false;
				}

			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list closes the keyboard and face panel; returning false leaves
				// scrolling and item clicks to the list.
				inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
				if (hideFacePanel != null) {
					hideFacePanel.hideFacePanel();
				}
				return false;
			}
		});

		unread_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the badge jumps to the newest messages, and scrollToEnd also clears the
				// badge.
				scrollToEnd();
			}
		});

		return this;
	}

	/**
	 * Passed to every new ChatAdapter; taken from the group entity in getInfo and refreshed after
	 * the detail screen returns 102.
	 */
	private int is_show_group_member_name = 0;

	/**
	 * Resets per-session state so it can run again for a new intent or after a forward, then reads
	 * the session and extras, resolves names, builds the adapter, loads the first page and sets up
	 * the unread banner.
	 */
	private void initData() {
		is_freshing = true;
		freshable = true;
		is_group_admin = 0;
		sessionModel = null;
		is_get_history = false;
		group_talk_member = getResources().getString(R.string.group_talk_memeber);
		isScrollTop = false;

		rightTextView.setText(getResources().getString(R.string.setting));

		qyxMsgsArrayList.clear();

		if (unread_msg != null) {
			unread_msg.setText("");
			unread_msg.setVisibility(View.GONE);
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		sessionModel = (SessionModel) bundle.getParcelable("session");

		// Operation type 3 fetches the group funds amount so the funds banner can appear.
		if (sessionModel.getOperationType() == 3) {
			getGroupFundsAmount();
		}

		// A stranger name from the extras is the fallback title; getInfo replaces it only when it
		// finds a better name.
		if (!TextUtils.isEmpty(bundle.getString("stranger_name"))) {
			to_name = bundle.getString("stranger_name");
		}

		getInfo();

		titleTextView.setText(to_name);

		// 转发
		if (bundle.getParcelable("forwardMsg") != null) {
			forwardMessage = (BaseContentModel) bundle.getParcelable("forwardMsg");
			showForwardDialog();
		}

		// Does nothing on the first run, because facePanelManager is still null; on later runs it
		// rebuilds the "more" panel for the current session type.
		initMoreAdapter();

		messageAdapter = new ChatAdapter(ChatActivity.this, qyxMsgsArrayList, sendEdit, is_show_group_member_name);
		listView.setAdapter(messageAdapter);

		// The first load uses pageSize 10 and offset 0, since the new adapter is empty.
		getDBmsgAndRefresh();

		if (bundle.getInt("unread_msg_count") != 0) {
			int count = bundle.getInt("unread_msg_count");
			// More than 10 unread means the first page cannot show them all, so the top banner
			// offers the rest and pageSize covers the remainder.
			if (count > 10) {
				unread_msg_layout.setVisibility(View.VISIBLE);
				unread_msg_count_tv.setText(MessageFormat.format(getResources().getString(R.string.unread_msg), count));

				pageSize = count - 10;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application tracks this activity until onDestroy removes it.
		setContentView(R.layout.activity_message_list);
		QYXApplication.getInstance().addActivity(this);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initView();

		initListener();

		initData();

		initFacePanelView();

	}

	/**
	 * Rebuilt by each initFacePanelView call, including on ACTION_REFRESH_STICKER.
	 */
	private FacePanelManager facePanelManager = null;

	/**
	 * Creates a new panel manager and wires every panel callback to this activity's send, scroll
	 * and navigation methods.
	 */
	private void initFacePanelView() {
		View view = findViewById(R.id.face_panel);

		facePanelManager = new FacePanelManager(this, view, recordView, mResizeLayout, false);
		facePanelManager.initListener();

		// Called here again because the first call in initData ran before the manager existed.
		initMoreAdapter();

		facePanelManager.onSendAudioListener(new PanelManagerInterface.ISendAudioListener() {

			@Override
			public void onSendAudio(int audioTime, String audioPath) {
				sendRecordAudio(audioTime, audioPath);
			}
		});

		facePanelManager.onSendGifListener(new PanelManagerInterface.ISendGifListener() {

			@Override
			public void onSendGif(ViewGifCover mGif, String gifName) {
				// A named GIF is sent by name; otherwise the cover's file hash and id identify a
				// custom sticker.
				if (!TextUtils.isEmpty(gifName)) {
					MsgGifModel msgGifModel = new MsgGifModel();
					msgGifModel.setGifName(gifName);
					sendMsgByContentModel(msgGifModel);
				} else {
					MsgGifModel msgGifModel = new MsgGifModel();
					msgGifModel.setFileHash(mGif.fileHash);
					msgGifModel.setFileId(mGif.fileId);
					sendMsgByContentModel(msgGifModel);
				}
			}
		});

		facePanelManager.onSendTextListener(new PanelManagerInterface.ISendTextListener() {

			@Override
			public void onSendTextContent(String editContent) {
				MsgTextModel contentModel = new MsgTextModel();
				contentModel.setContent(editContent);
				sendMsgByContentModel(contentModel);
			}
		});
		// 当为群聊天时，输入@字符，需要打开群成员选择的界面
		facePanelManager.onInputSpecialChar(new PanelManagerInterface.IInputSpecialChar() {

			@Override
			public void onInputSpecialChar() {
				// Only group sessions open the member picker; its result comes back as request
				// code 109 and is appended to the input text.
				if (sessionModel.getSessionType() == 2) {
					Intent intent = new Intent();

					// 将输入法隐藏
					inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);

					intent.setClass(ChatActivity.this, GroupMemberActivity.class);
					intent.putExtra("group_id", sessionModel.getSessionId() + "");
					intent.putExtra("type", 2);
					startActivityForResult(intent, 109);
				}
			}
		});

		facePanelManager.onPublicNumOnclick(new PanelManagerInterface.IPublicNumOnClick() {

			@Override
			public void onPublicNumClick(String url) {

				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this, OaWebViewActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});

		facePanelManager.onSendHideFacePanel(new PanelManagerInterface.ISendHideFacePanel() {

			@Override
			public void onHideFacePanel(PanelManagerInterface.IHideFacePanel mHideFacePanel) {
				// Keeps the panel's hide callback so touch, back and finishActivity can close the
				// panel.
				ChatActivity.this.hideFacePanel = mHideFacePanel;
			}
		});

		facePanelManager.onScorllToEnd(new PanelManagerInterface.IScrollToEnd() {

			@Override
			public void onScrollToEnd() {
				scrollToEnd();
			}
		});
	}

	/**
	 * Maps each "more" item type to a picker activity; the result of each is handled in
	 * onActivityResult under the request code used here, while type 9 starts its screen without
	 * expecting a result.
	 */
	private void initMoreAdapter() {
		if (facePanelManager != null) {
			facePanelManager.initMoreAdapter(PanelMoreManager.getPanelMoreData(sessionModel.getSessionType()), new IMoreOnClickListener() {

				@Override
				public void onMoreClick(int type) {
					if (type == 1) {
						size.clear();
						Intent getImageByCamera = new Intent(ChatActivity.this, CameraActivity.class);
						// The camera is asked for two outputs: a 240 by 240 copy with the ".small"
						// suffix and a 720 by 720 copy without a suffix.
						size.add(new ImageSize(240, 240, ".small"));
						size.add(new ImageSize(720, 720, ""));
						Bundle bundle = new Bundle();
						bundle.putSerializable("size", size);
						getImageByCamera.putExtras(bundle);
						startActivityForResult(getImageByCamera, 110);
					} else if (type == 2) {
						Intent getImage = new Intent(ChatActivity.this, PhotoActivity.class);
						// The photo picker lets the user select at most 9 images.
						getImage.putExtra("max_select_count", 9);
						startActivityForResult(getImage, 111);
					} else if (type == 3) {
						Intent getImage = new Intent(ChatActivity.this, LocationReportActivity.class);
						startActivityForResult(getImage, 112);
					} else if (type == 4) {
						Intent intent = new Intent();
						intent.setClass(ChatActivity.this, ChooseSendFileActivity.class);
						startActivityForResult(intent, 106);
					} else if (type == 5) {
						Intent intent = new Intent();
						intent.setClass(ChatActivity.this, ChooseContactsActivity.class);
						intent.putExtra("isChooseCrad", true);
						startActivityForResult(intent, 107);
					} else if (type == 6) {
						Intent intent = new Intent();

						intent.putExtra("chat_id", sessionModel.getSessionId() + "");
						// Personal chats pass the chat name to the personal red packet screen;
						// group chats use the group screen with only the chat id.
						if (sessionModel.getSessionType() == 1) {
							intent.setClass(ChatActivity.this, SendRedToPersonalActivity.class);
							intent.putExtra("chat_name", to_name);
						} else {
							intent.setClass(ChatActivity.this, SendRedToGroupActivity.class);
						}

						startActivityForResult(intent, 108);
					} else if (type == 8) {
						Intent intent = new Intent(ChatActivity.this, CrowdFundActivity.class);
						intent.putExtra("chatid", sessionModel.getSessionId() + "");
						startActivityForResult(intent, 113);
					} else if (type == 9) {
						Intent intent = new Intent(ChatActivity.this, TransferActivity.class);
						intent.putExtra("cust_id", sessionModel.getSessionId() + "");
						startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		// Stops audio playback and clears this session's unread count, so leaving the screen
		// counts the conversation as read.
		if (messageAdapter != null) {
			messageAdapter.stopPlayRecord();
		}

		topListMsgManager.clearMsgUnreadCount(sessionModel.getSessionId(), sessionModel.getSessionType());
		// Clearing the current page marker tells other code this chat is no longer in front.
		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		application = QYXApplication.getInstance();

		// Group names and member counts can change while away, so they are reread on each resume.
		if (sessionModel.getSessionType() == 2) {
			getInfo();
			titleTextView.setText(to_name + "(" + has_count + ")");
		}

		ShareData.getInstance().setChatId(sessionModel.getSessionId() + "");

		// Registered only once per instance; msgReceiver stays non-null afterwards and is
		// unregistered only in onDestroy, so pausing does not stop delivery.
		if (msgReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadcastAction.ACTION_MSG_RECIVE);

			intentFilter.addAction(BroadcastAction.CLEAR_MSG_ACTION);
			intentFilter.addAction(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS);

			intentFilter.addAction(BroadcastAction.ACTION_MSG_SEND_STAUTS);
			intentFilter.addAction(BroadcastAction.ACTION_REFUSE_VIDEO_CHAT);

			intentFilter.addAction(BroadcastAction.ACTION_WITHDRAW_MSG);
			intentFilter.addAction(BroadcastAction.ACTION_MESSAGE_AT);

			intentFilter.addAction(BroadcastAction.ACTION_CANCEL_CALL_VIDEO_CHAT);
			intentFilter.addAction(BroadcastAction.ACTION_REFRESH_STICKER);
			intentFilter.addAction(BroadcastAction.DELETE_FRIEND_ACTION);

			msgReceiver = new MsgReceiver();

			// On API 33 and later the receiver is registered as not exported, so broadcasts from
			// other apps are not delivered to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(msgReceiver, intentFilter);
			}
		}

		PushServiceConn.getInstance(application).startChatService();

		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_TALK_DETAIL);
	}

	/**
	 * Prepends one page from the database while keeping the visible row at the same pixel offset.
	 * The offset skips rows already loaded, excluding time separator rows, which are counted in
	 * time_msg_count.
	 */
	private void getDBmsgAndRefresh() {

		int offset = messageAdapter.getCount() - messageAdapter.time_msg_count;

		final int firstVisPos = listView.getFirstVisiblePosition();
		View firstVisView;
		// With rows loaded, child 1 is the first message, because child 0 is the loading header.
		if (offset == 0) {
			firstVisView = listView.getChildAt(0);
		} else {
			firstVisView = listView.getChildAt(1);
		}

		final int topOffset;
		if (firstVisView != null) {
			topOffset = firstVisView.getTop();
		} else {
			topOffset = 0;
		}

		listView.setBlockLayoutChildren(true);

		if (sessionModel.getSessionType() == 2) {
			// Group sessions query by group id; personal sessions query by the user's own id and
			// the peer id.
			mPageData = msgManager.queryMsg(pageSize, offset, 0L, 0L,
					sessionModel.getSessionId());
		} else if (sessionModel.getSessionType() == 1) {
			mPageData = msgManager.queryMsg(pageSize, offset,
					Long.valueOf(QYXApplication.getCustId()), sessionModel.getSessionId(), 0L);
		}

		// Accumulating separator rows keeps the next offset counting only real messages.
		messageAdapter.time_msg_count += mPageData.time_msg_count;

		if (mPageData != null) {
			qyxMsgsArrayList = mPageData.getList();
		}

		final int itemsAddedBeforeFirstVisible = qyxMsgsArrayList.size();
		// A short page means history is exhausted, e.g. 4 rows when 10 were asked for, so
		// freshable stays false afterwards.
		if (itemsAddedBeforeFirstVisible < pageSize) {
			freshable = false;
		}

		messageAdapter.prependMessage(qyxMsgsArrayList);

		// Posted so it runs after the adapter change: with the header first and 10 rows added,
		// setSelectionFromTop(0 + 10 + 1, top) keeps the former first message at its old position,
		// now 11.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.setSelectionFromTop(firstVisPos + itemsAddedBeforeFirstVisible + 1, topOffset);
				listView.setBlockLayoutChildren(false);
				is_freshing = false;
				is_show_pb(false);
			}
		});

	}

	private void showForwardDialog() {
		// The forwarded content is sent only after the user confirms.
		DialogUtility.showDialog(this, R.string.confirm_to_send_in_this_group, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {

			@Override
			public void onClicked() {
				sendMsgByContentModel(forwardMessage);
			}

		}, null);
	}

	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pickers are handled only on RESULT_OK, while request 100 below also looks at custom
		// result codes.
		if (resultCode == Activity.RESULT_OK) {

			// 照片选择
			if (requestCode == 111) {
				select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");

				if (select_gl_arr.size() > 0) {
					// Each selected photo is compressed and sent by its own AsyncTask.
					for (int i = 0; i < select_gl_arr.size(); i++) {
						String path = select_gl_arr.get(i).getPath();
						sendPicAsyncTask task = new sendPicAsyncTask(path);
						task.execute();

					}
				}
			} else if (requestCode == 110) {
				// The camera result holds the path of the large picture, which is compressed again
				// before sending.
				String big_pic_filename = data.getStringExtra("big_pic_filename");
				sendPicAsyncTask task = new sendPicAsyncTask(big_pic_filename);
				task.execute();
			}
			// 发送位置信息
			else if (requestCode == 112) {
				Bundle bu = data.getExtras();
				double locationlng = bu.getDouble("locationlng");
				double locationlat = bu.getDouble("locationlat");
				String address = bu.getString("addr");
				MsgLocationModel locationModel = new MsgLocationModel();
				locationModel.setLatitude(locationlat + "");
				locationModel.setLongitude(locationlng + "");
				locationModel.setContent(address);
				sendMsgByContentModel(locationModel);
			}

			// 文件选择
			else if (requestCode == 106) {
				// The whole file is read into memory only so its byte length can be sent as the
				// size; if the read fails nothing is sent.
				final SendFile mSendFile = (SendFile) data.getParcelableExtra("send_file");
				if (mSendFile == null)
					return;

				File file = new File(mSendFile.filePath);
				byte[] bytes = null;
				try {
					bytes = Utils.getBytesFromFile(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bytes == null)
					return;
				MsgFileModel msgFileModel = new MsgFileModel();
				msgFileModel.setName(mSendFile.fileName);
				msgFileModel.setSize(bytes.length + "");
				AttachModel attachModel = new AttachModel();
				attachModel.setFileLocalPath(mSendFile.filePath);
				msgFileModel.setAttachmentModel(attachModel);

				sendMsgByContentModel(msgFileModel);
			}
			// 发送名片
			else if (requestCode == 107) {

				FriendEntity friendEntity = (FriendEntity) data.getSerializableExtra("selectedUser");
				// The contact card is sent only after the confirmation dialog in
				// showSendCradDailog.
				showSendCradDailog(friendEntity);

			} else if (requestCode == 108) {
				String content = data.getStringExtra("content");
				String packetsid = data.getStringExtra("packetsid");
				MsgRedModel msgRedModel = new MsgRedModel();
				msgRedModel.setPacketsid(packetsid);
				msgRedModel.setContent(content);
				sendMsgByContentModel(msgRedModel);
			} else if (requestCode == 109) {
				String name = data.getStringExtra("cust_name");
				// Appends the picked member name and a space, then moves the cursor to the end so
				// typing continues after it.
				String result = sendEdit.getText().toString() + name + " ";
				sendEdit.setText(result);
				sendEdit.setSelection(result.length());
				sendEdit.setFocusable(true);
			} else if (requestCode == 113) {
				String content = data.getStringExtra("memo");
				String amount = data.getStringExtra("amount");
				String id = data.getStringExtra("fundid");
				MsgCrowdFundsModel crowdFundsModel = new MsgCrowdFundsModel();
				crowdFundsModel.setAmount(amount);
				crowdFundsModel.setFundId(id);
				crowdFundsModel.setContent(content);
				sendMsgByContentModel(crowdFundsModel);
			} else if (requestCode == 114) {
				// After a forward succeeds, a confirmation banner shows for one second and
				// initData reloads this chat from the current intent.
				forward_success_layout.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						forward_success_layout.setVisibility(View.GONE);
					}
				}, 1000);

				initData();
			}
		}

		if (requestCode == 100) {

			// Result 101 from the detail screen closes the chat; 102 rereads the group's show-name
			// setting and the user's nickname.
			if (resultCode == 101) {
				finish();
			} else if (resultCode == 102) {

				GroupTalkEntity groupTalk = groupTalkDbManager.queryGroupByGroupId(sessionModel.getSessionId());
				if (groupTalk != null) {
					is_show_group_member_name = groupTalk.is_show_member_name;
				}

				// from_cust_name changes only when a member entity is found, otherwise the
				// previous sender name is kept.
				GroupMemberEntity mGroupMemberEntity = mGroupMemberManager.getSingleParticipant(sessionModel.getSessionId() + "", QYXApplication.getCustId());

				if (mGroupMemberEntity != null) {
					if (!TextUtils.isEmpty(mGroupMemberEntity.nick_name)) {
						from_cust_name = mGroupMemberEntity.nick_name;
					} else {
						from_cust_name = QYXApplication.getCustName();
					}
				}

				messageAdapter.setIsShowMemberName(is_show_group_member_name);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stamps both names on the model and hands it to SendMsgHandle; the callback appends the
	 * message and scrolls down, and upload failures mark the row failed by msg_no.
	 */
	private void sendMsgByContentModel(BaseContentModel baseContentModel) {
		baseContentModel.setToCustName(to_name);
		baseContentModel.setFromCustName(from_cust_name);

		SendMsgHandle.sendMsg(baseContentModel, sessionModel, new SendMsgHandle.ISendMsgCallBack() {
			@Override
			public void onSendMsgResult(int sendMsgResult, QyxMsg qyxMsg) {
				QyxMsgView message = new QyxMsgView();
				message.msg = qyxMsg;
				// 将新消息添加到页面
				messageAdapter.addMessage(message);
				// 设置滚动到最后一行
				scrollToEnd();

				// 插入验证消息
				if (sendMsgResult == 1) {
					// A result of 1 with send_status "n" adds the local verification notice after
					// the message.
					if (qyxMsg.send_status.equals("n")) {
						addVerifMsg(qyxMsg);
					}
				}

			}
		}, new SendMsgHandle.IUploadAttachFaild() {

			@Override
			public void onUploadFailed(String msg_no) {
				if (!TextUtils.isEmpty(msg_no)) {
					if (messageAdapter != null) {
						messageAdapter.updateMsgFailed(msg_no);
					}
				}
			}
		});
	}

	// 开始准备转发Forward
	public void startForwardMessagePickFriend(QyxMsg message) {

		// The picked session comes back as request code 114, which shows the forward success
		// banner.
		Bundle bundle = new Bundle();
		bundle.putParcelable("forwardMsg", message.baseContentModel);
		Utils.startActivityForResult(this, PickTalkActivity.class, bundle, 114);
	}

	private void sendRecordAudio(final int timeTrad, String recoderPath) {

		// The recording is copied to a new timestamped amr file, and the attachment points at that
		// copy instead of the recorder's path.
		File recordFile = fileUtils.getFileByTime("amr");

		Utils.copyFile(recoderPath, recordFile.getAbsolutePath());

		final MsgAudioModel audioModel = new MsgAudioModel();
		AttachModel attachModel = new AttachModel();
		attachModel.setFileLocalPath(recordFile.getAbsolutePath());
		audioModel.setSecond(timeTrad);
		audioModel.setAttachmentModel(attachModel);

		sendMsgByContentModel(audioModel);

	}

	/**
	 * Receives the chat broadcasts registered in onResume; list changes go through myHandler,
	 * while withdraw, mention, sticker refresh and friend deletion are handled directly here.
	 */
	private class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BroadcastAction.ACTION_MSG_RECIVE)) {
				Bundle bu = intent.getExtras();

				ArrayList<QyxMsg> arrayList = bu.getParcelableArrayList("message");

				Message m = myHandler.obtainMessage();
				m.obj = arrayList;
				m.what = 3;
				myHandler.sendMessage(m);

			} else if (action.equals(BroadcastAction.ACTION_MSG_SEND_STAUTS)) {
				String msg_no = intent.getStringExtra("msg_no");
				int status_code = intent.getIntExtra("status_code", 0);
				// Status 0 also shows a no-network toast, and the message is then still marked "n"
				// through what 5.
				if (status_code == 0) {
					QYXApplication.showToast(getResources().getString(R.string.no_network));
				}
				SendStatusCls mSendStatus = new SendStatusCls();
				mSendStatus.msg_no = msg_no;
				mSendStatus.status_code = status_code;
				Message m = myHandler.obtainMessage();
				m.obj = mSendStatus;
				m.what = 5;
				myHandler.sendMessage(m);
			} else if (action.equals(BroadcastAction.CLEAR_MSG_ACTION)) {
				Message msg = myHandler.obtainMessage();
				msg.what = 7;
				myHandler.sendMessage(msg);
			} else if (action.equals(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS)) {
				QyxMsg message = (QyxMsg) intent.getExtras().get("msg");
				Message m = myHandler.obtainMessage();
				m.what = 11;
				m.obj = message;
				myHandler.sendMessage(m);
			} else if (action.equals(BroadcastAction.ACTION_WITHDRAW_MSG)) {
				String msg_no = intent.getStringExtra("msg_no");
				if (messageAdapter != null) {
					messageAdapter.otherWithdrawMsg(msg_no);
				}
			} else if (action.equals(BroadcastAction.ACTION_MESSAGE_AT)) {
				String cust_name = intent.getStringExtra("cust_name");
				String result;
				// Only group chats prefix the mentioned name with "@"; personal chats append the
				// plain name.
				if (sessionModel.getSessionType() == 2) {
					result = sendEdit.getText().toString() + "@" + cust_name + " ";
				} else {
					result = sendEdit.getText().toString() + cust_name + " ";
				}
				sendEdit.setText(result);
				sendEdit.setSelection(sendEdit.getText().toString().length());
				sendEdit.requestFocus();
			} else if (action.equals(BroadcastAction.ACTION_REFRESH_STICKER)) {
				initFacePanelView();
			} else if (action.equals(BroadcastAction.DELETE_FRIEND_ACTION)) {
				String cust_id = intent.getStringExtra("cust_id");
				// Closes only a personal chat whose peer id matches the deleted friend.
				if (sessionModel != null && !TextUtils.isEmpty(cust_id) && cust_id.equals(sessionModel.getSessionId() + "") && sessionModel.getSessionType() == 1) {
					finish();
				}
			}

		}
	}

	/**
	 * 刷新界面的数据
	 * 
	 * @param msg_no
	 * @param status_code
	 */
	private void updateMsgStatus(String msg_no, int status_code) {

		// Only 200 counts as sent; every other code, including 0, marks the row "n", and 403 and
		// 404 also show their own toast.
		String status;
		if (status_code == 200) {
			status = "y";
		} else {
			status = "n";
		}
		messageAdapter.updateListViewSendStatus(msg_no, status);
		if (status_code == 403) {
			QYXApplication.showToast(getResources().getString(R.string.chat_tip_no_friend));
		} else if (status_code == 404) {
			QYXApplication.showToast(getResources().getString(R.string.chat_tip_not_in_group));
		}
	}

	/**
	 * 显示名称
	 */
	private void getInfo() {

		// In a personal chat the title comes from your own name when chatting with yourself,
		// otherwise from the configured remark, then the friend's remarks_name, then nick_name. If
		// none is found, to_name keeps its earlier value, such as the stranger name.
		if (sessionModel.getSessionType() == 1) {

			if (sessionModel.getSessionId() == Long.valueOf(QYXApplication.getCustId())) {
				to_name = QYXApplication.getCustName();
			} else {
				FriendEntity entity = FriendDB.getFriend(sessionModel.getSessionId() + "");
				String name = QYXApplication.config.getFriendsRemarkName(sessionModel.getSessionId() + "");
				if (TextUtils.isEmpty(name)) {
					if (entity != null && !TextUtils.isEmpty(entity.cust_id) && !TextUtils.isEmpty(entity.nick_name)) {

						name = entity.remarks_name;
						if (TextUtils.isEmpty(name)) {
							to_name = entity.nick_name;
						} else {
							to_name = name;
						}

					}
				} else {
					to_name = name;
				}
			}

			from_cust_name = QYXApplication.getCustName();
		} else if (sessionModel.getSessionType() == 2) {

			GroupTalkEntity groupTalk = groupTalkDbManager.queryGroupByGroupId(sessionModel.getSessionId());
			GroupMemberEntity mGroupMemberEntity = mGroupMemberManager.getSingleParticipant(sessionModel.getSessionId() + "", QYXApplication.getCustId());

			// In a group the sender name is the user's group nickname when set, otherwise the
			// account name.
			if (mGroupMemberEntity != null && !TextUtils.isEmpty(mGroupMemberEntity.nick_name)) {
				from_cust_name = mGroupMemberEntity.nick_name;
			} else {
				from_cust_name = QYXApplication.getCustName();
			}

			if (groupTalk != null) {
				is_show_group_member_name = groupTalk.is_show_member_name;
				is_group_admin = groupTalk.is_admin;
				to_name = groupTalk.group_name;
				has_count = groupTalk.has_count;
				if (TextUtils.isEmpty(to_name)) {
					// An unnamed group is titled by filling the member-count pattern with
					// has_count.
					to_name = MessageFormat.format(group_talk_member, groupTalk.has_count);
				}

				// 群管理员收到加群通知
				if (is_group_admin == 1 && groupTalk.request_count > 0) {
					hasNewFriendButton.setVisibility(View.VISIBLE);
				}

				// 获取群资金
				if (groupTalk.org_type_id == 3) {
					getGroupFundsAmount();
				}
			}

		}
	}

	private void getGroupFundsAmount() {
		// The banner is shown only when a result arrives with status 0; otherwise it stays as it
		// was.
		FundsHandle.getChatFundsAmount(sessionModel.getSessionId() + "", new FundsHandle.IGetChatFundsAmount() {

			@Override
			public void onGetFundsAmount(GetFundsChatAmountInvokeItem.GetFundsChatAmountInvokeItemResult result) {
				if (result != null && result.status == 0) {
					group_funds_layout.setVisibility(View.VISIBLE);
					group_funds_amount.setText(MessageFormat.format(getResources().getString(R.string.red_size),result.leftAmount));
				}

			}
		});
	}

	/**
	 * Compresses a picture off the main thread, then sends it as an image message from
	 * onPostExecute.
	 */
	private class sendPicAsyncTask extends AsyncTask<Void, Void, Void> {
		private String picPath;
		private String big_pic_filename;
		private Bitmap compressBitmap = null;
		private byte[] bytes = null;

		private sendPicAsyncTask(String _picPath) {
			picPath = _picPath;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The target name is the md5 of the source path, so the same source picture always
			// maps to the same file in the album directory.
			big_pic_filename = fileUtils.getAlbumDir() + "/" + Utils.md5(picPath) + ".jpg";
			compressBitmap = ImageUtil.CompressImageSameRadioScale(picPath, 100, 960, 960);
			// Written as JPEG at quality 80; when bytes is null, onPostExecute sends nothing.
			bytes = fileUtils.compressPicAndSaveReturnBytes(compressBitmap, big_pic_filename, Bitmap.CompressFormat.JPEG, 80);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (bytes != null) {

				final MsgImageModel imageModel = new MsgImageModel();
				AttachModel attachmentModel = new AttachModel();
				attachmentModel.setFileLocalPath(big_pic_filename);
				// Width and height come from the compressed bitmap, so they match the file being
				// sent rather than the source.
				attachmentModel.setPic_height(compressBitmap.getHeight() + "");
				attachmentModel.setPic_width(compressBitmap.getWidth() + "");
				imageModel.setAttachmentModel(attachmentModel);
				sendMsgByContentModel(imageModel);
				// The bitmap is recycled only after its size has been read for the message.
				if (compressBitmap != null && !compressBitmap.isRecycled()) {
					compressBitmap.recycle();
				}

			}

		}
	}

	/**
	 * Clears the history flag and the badge, then selects position len after 300 ms so the rows
	 * just added are laid out first. With the header at 0, adapter row len - 1 sits at list
	 * position len, the last row.
	 */
	private void scrollToEnd() {
		is_get_history = false;
		unread_msg.setText("");
		unread_msg.setVisibility(View.GONE);

		final int len = messageAdapter.getCount();
		if (len > 0) {
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.setSelection(len);
				}
			}, 300);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {

		// When the panel status is 0 the back key finishes the activity; otherwise it closes the
		// panel.
		if (facePanelManager != null) {
			if (facePanelManager.getPanelStatus() == 0) {
				finish();
			} else {
				hideFacePanel.hideFacePanel();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {

		// Stops audio playback, untracks the activity and unregisters the receiver registered in
		// onResume.
		if (messageAdapter != null) {
			messageAdapter.stopPlayRecord();
		}

		QYXApplication.getInstance().removeActivity(this);
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes initData read the new session extras; the receiver and face panel are
		// kept.
		setIntent(intent);

		initData();
	}

	private void showSendCradDailog(final FriendEntity friendEntity) {
		// The dialog names the contact, and confirming sends a card of type 1 with the contact's
		// id and name.
		DialogUtility.showDialog(this, MessageFormat.format(getResources().getString(R.string.send_user_crad), friendEntity.nick_name), R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {

			@Override
			public void onClicked() {
				MsgCradModel cradModel = new MsgCradModel();
				cradModel.setCustId(friendEntity.cust_id);
				cradModel.setCustName(friendEntity.nick_name);
				cradModel.setCradType(1);
				sendMsgByContentModel(cradModel);

			}
		});
	}

	/**
	 * 添加验证消息到数据库 ---> 发送的消息字段未成功
	 */
	private void addVerifMsg(QyxMsg msg) {
		// Builds a local notice with content type -3 from the failed message's ids and names. It
		// is inserted into the database so it comes back on reload, and appended to the list; its
		// msg_no comes from the sender id, recipient id and "0".
		QyxMsg msg2 = new QyxMsg();
		msg2.from_cust_id = msg.from_cust_id;
		msg2.to_cust_id = msg.to_cust_id;
		msg2.to_cust_name = msg.to_cust_name;
		msg2.from_cust_id = msg.from_cust_id;
		msg2.sessionModel = msg.sessionModel;
		msg2.from_cust_name = msg.from_cust_name;
		msg2.msg_content_type = -3;
		msg2.content = MessageFormat.format(getResources().getString(R.string.verif_msg_content), msg2.to_cust_name);
		msg2.msg_no = msg2.getMsgNo(msg2.from_cust_id + "", msg2.to_cust_id + "", "0");
		msgManager.insertMsg(msg2);

		QyxMsgView message = new QyxMsgView();
		message.msg = msg2;
		// 将新消息添加到页面
		messageAdapter.addMessage(message);

	}
}
