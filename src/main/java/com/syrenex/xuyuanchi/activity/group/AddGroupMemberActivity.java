/*
 * Lets the user pick friends, either to add them to an existing group (when a group_id extra is
 * given) or to start a new chat or group, optionally carrying a message to forward. refresh()
 * loads friends on the shared single-thread executor and marks with status 3 the ones that cannot
 * be picked. It then hands the list to myHandler, which attaches the adapter on the main thread.
 * Taps toggle entries between status 1 and 2 and keep selectedMembers and the avatar strip in the
 * same order. The confirm button then routes to groupAddPerson, createGroup, createAmountGroup or
 * a one-to-one startTalk.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.pelvalor.android.weight.view.MyListView;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.funds.UpdateJoinGroupAmountActivity;
import com.syrenex.xuyuanchi.activity.red.RedHandler;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.configuration.QYXIMConfiguration;
import com.syrenex.xuyuanchi.entities.SelectedFriendEntity;
import com.syrenex.xuyuanchi.entities.chatbean.MsgRedModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 添加群成员
 */
public class AddGroupMemberActivity extends BaseActivity {

	private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
	private EditText search_et;
	private MyListView pinnedListView;
	private GroupMemberManager mGroupMemberManager = new GroupMemberManager();
	private ChooseGroupMemberAdapter chooseGroupMemberAdapter = null;
	/**
	 * Friends the user has picked, in tap order; the avatar strip in selectedUserLayout holds one
	 * view per entry at the same index, which removeSelectedFriend relies on.
	 */
	private ArrayList<SelectedFriendEntity> selectedMembers = new ArrayList<SelectedFriendEntity>();
	private LinearLayout selectedUserLayout;
	private HorizontalScrollView mHorizontalScrollView;
	private String group_id;
	/**
	 * Raw friend rows, written on the executor thread inside refresh().
	 */
	private ArrayList<FriendEntity> friends;
	private View loading;
	/**
	 * Full candidate list: selectedStatus is 2 when picked and 3 when it may not be picked, and an
	 * unpick sets it back to 1. The search filter and the click listener work on these same
	 * objects.
	 */
	private ArrayList<SelectedFriendEntity> selectedFriendEntities = new ArrayList<SelectedFriendEntity>();
	/**
	 * True when no group_id extra was passed, so confirming creates a chat or group instead of
	 * adding to an existing one.
	 */
	private boolean isCreateGroup = false;
	/**
	 * Id of the friend whose one-to-one chat opened this screen. It is empty when there is none,
	 * and that decides both createGroup's prepend and the single-pick shortcut.
	 */
	private String cust_id = "";
	private FriendEntity friend;
	private TextView rightTextView;
	/**
	 * Message to pass on once a chat is chosen; when set, startTalk returns the session to the
	 * caller instead of opening ChatActivity.
	 */
	private BaseContentModel forwardMsg;
	private TextView choose_group_tv;
	/**
	 * 1 for a normal group, 2 for a funds group; it is also passed to addGroupMembers.
	 */
	private int create_group_type = 1;
	/**
	 * Message 1 carries the list that refresh() built on the executor thread, so it is stored and
	 * the adapter is built and attached on the main thread. Message 0 hides the loading overlay.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				selectedFriendEntities = (ArrayList<SelectedFriendEntity>) msg.obj;
				chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(AddGroupMemberActivity.this, selectedFriendEntities);
				pinnedListView.setAdapter(chooseGroupMemberAdapter);
			} else if (msg.what == 0) {
				loading.setVisibility(View.GONE);
			}
			return false;
		}
	});
	private RedHandler mRedHandler = new RedHandler();

	/**
	 * Latest created instance, set in onCreate and cleared in onDestroy only if it still points to
	 * that instance.
	 */
	public static AddGroupMemberActivity mAddGroupMemberActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAddGroupMemberActivity = this;
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_delete_group_member_layout);
		if (getIntent() != null) {
			// A group_id extra means members are added to that group; without it the screen
			// creates a new chat or group.
			if (getIntent().hasExtra("group_id")) {
				group_id = getIntent().getStringExtra("group_id");
				isCreateGroup = false;
			} else {
				isCreateGroup = true;
			}
			// talkId names the current chat partner; that friend is shown as unpickable (status 3)
			// in refresh and is added as a member in createGroup.
			if (getIntent().hasExtra("talkId")) {
				cust_id = getIntent().getStringExtra("talkId");
				friend = FriendDB.getFriend(cust_id);
			}
			if (getIntent().hasExtra("group_type")) {
				create_group_type = getIntent().getIntExtra("group_type", 1);
			}
			Bundle bu = getIntent().getExtras();
			if (bu != null && bu.getParcelable("forwardMsg") != null) {
				forwardMsg = (BaseContentModel) bu.getParcelable("forwardMsg");
			}
		}
		initView();
		backListener();
		initListener();
		refresh();
	}

	@Override
	protected void initView() {
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(getResources().getString(R.string.add_group_member));
		rightTextView = (TextView) findViewById(R.id.title_right_tv);
		rightTextView.setText(getResources().getString(R.string.sure));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.selected_users_scroll);
		selectedUserLayout = (LinearLayout) findViewById(R.id.selected_users);
		pinnedListView = (MyListView) findViewById(R.id.pinnedListView);
		choose_group_tv = (TextView) findViewById(R.id.choose_group_tv);
		search_et = (EditText) findViewById(R.id.search_et);
		loading = findViewById(R.id.loading);
		// Picking an existing group only applies when creating, so that entry is hidden when
		// adding to group_id.
		if (!TextUtils.isEmpty(group_id)) {
			choose_group_tv.setVisibility(View.GONE);
			findViewById(R.id.choose_group_view).setVisibility(View.GONE);
		}
		// 2: 基金群
		if (create_group_type == 2) {
			rightTextView.setText(R.string.next);
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button is disabled at once to block double taps. Each path re-enables it
				// when the screen stays open, while success paths finish the activity.
				if (selectedMembers != null && selectedMembers.size() > 0) {
					findViewById(R.id.title_right_layout).setEnabled(false);
					if (isCreateGroup) {
						// A single pick with no current chat partner opens a one-to-one chat (type
						// 1) instead of creating a group; with a partner, one pick plus that
						// partner makes a group.
						if (selectedMembers.size() == 1 && TextUtils.isEmpty(cust_id)) {
							startTalk(selectedMembers.get(0).friend.cust_id, selectedMembers.get(0).friend.nick_name, 1);
						} else {
							if (create_group_type == 2) {
								createAmountGroup();
							} else {
								createGroup();
							}
						}
					} else {
						groupAddPerson();
					}
				} else {
					QYXApplication.showToast(getResources().getString(R.string.list_is_empty));
				}
			}
		});

		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				SelectedFriendEntity selected = ((SelectedFriendEntity) arg0.getAdapter().getItem(arg2));
				// Status 3 entries, already in the group or the current partner, ignore taps.
				if (selected.selectedStatus != 3) {
					// The toggle is applied to the matching entry of the full list by cust_id
					// because arg0's adapter may hold a filtered list. The entries are the same
					// objects, so both lists see the change.
					for (int i = 0; i < selectedFriendEntities.size(); i++) {
						if (selectedFriendEntities.get(i).friend.cust_id.equals(selected.friend.cust_id)) {
							if (selectedFriendEntities.get(i).selectedStatus == 1) {
								selectedFriendEntities.get(i).selectedStatus = 2;
							} else {
								selectedFriendEntities.get(i).selectedStatus = 1;
							}
							break;
						}
					}
					chooseGroupMemberAdapter.notifyDataSetChanged();
					// The new status decides whether the pick is added or dropped.
					// removeSelectedFriend must run before selectedMembers.remove, since it finds
					// the avatar index from that list.
					if (chooseGroupMemberAdapter.isSelected(selected.friend.cust_id) == 2) {
						selectedMembers.add(selected);
						addSelectedFriend(selected.friend);
					} else {
						removeSelectedFriend(selected.friend.cust_id);
						selectedMembers.remove(selected);
					}
					// 设置数目
					if (selectedMembers.size() < 1) {
						rightTextView.setText(getResources().getString(R.string.sure));
					} else {
						rightTextView.setText(getResources().getString(R.string.sure) + "(" + selectedMembers.size() + ")");
					}
				}
			}
		});

		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchTextInUsers(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		choose_group_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bu = new Bundle();
				bu.putParcelable("forwardMsg", forwardMsg);
				Utils.startActivityForResult(AddGroupMemberActivity.this, MyGroupsActivity.class, bu, 100);
			}
		});
	}

	/**
	 * 搜索框输入时
	 */
	private void searchTextInUsers(CharSequence text) {
		// An empty query restores the full list with a fresh adapter.
		if (text == null || text.length() <= 0) {
			pinnedListView.setVisibility(View.VISIBLE);
			chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(AddGroupMemberActivity.this, selectedFriendEntities);
			pinnedListView.setAdapter(chooseGroupMemberAdapter);
			return;
		}
		if (!TextUtils.isEmpty(text)) {
			ArrayList<SelectedFriendEntity> tempMembers = new ArrayList<SelectedFriendEntity>();
			// The match is case-insensitive against the nick name or the remark name, which falls
			// back to the nick name when blank; for example, query "li" matches nick name "Lily".
			for (SelectedFriendEntity mFriendEntity : selectedFriendEntities) {
				String remark = mFriendEntity.friend.nick_name;
				if (!TextUtils.isEmpty(mFriendEntity.friend.remarks_name)) {
					remark = mFriendEntity.friend.remarks_name;
				}
				if (mFriendEntity.friend.nick_name.toLowerCase(Locale.getDefault()).contains(text.toString().toLowerCase(Locale.getDefault()))
						|| remark.toLowerCase(Locale.getDefault()).contains(text.toString().toLowerCase(Locale.getDefault()))) {
					tempMembers.add(mFriendEntity);
				}
			}
			// No match hides the list rather than showing an empty adapter.
			if (tempMembers.size() > 0) {
				chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(AddGroupMemberActivity.this, tempMembers);
				pinnedListView.setAdapter(chooseGroupMemberAdapter);
				pinnedListView.setVisibility(View.VISIBLE);
			} else {
				pinnedListView.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * 移除已选成员
	 */
	private void removeSelectedFriend(String cust_id) {
		// pos counts up to the first entry with this cust_id, giving its index in the strip, which
		// was filled in the same order.
		int pos = -1;
		for (SelectedFriendEntity friend : selectedMembers) {
			pos++;
			if (friend.friend.cust_id.equals(cust_id)) {
				break;
			}
		}
		if (pos > -1) {
			if (selectedUserLayout != null) {
				selectedUserLayout.removeViewAt(pos);
			}
			scrollToEnd();
		}
	}

	/**
	 * 添加已选的成员
	 * 
	 * @param friend
	 */
	private void addSelectedFriend(FriendEntity friend) {
		MaskImageView image = new MaskImageView(AddGroupMemberActivity.this);
		// Builds a 35dp square avatar with 5px side margins and appends it, so the strip keeps
		// selectedMembers' order.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(QyxWeightDensityUtils.dp2px(this, 35), QyxWeightDensityUtils.dp2px(this, 35));
		lp.setMargins(5, 0, 5, 0);
		image.setLayoutParams(lp);
		image.SetUrl(APIConfiguration.getAvatarUrlNormal(friend.cust_id, 1));
		selectedUserLayout.addView(image);
		scrollToEnd();
	}

	public void scrollToEnd() {
		// The delay lets the strip lay out again after a view is added or removed, then it scrolls
		// to the right end where the newest avatar sits.
		mHorizontalScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 100L);
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		QYXIMConfiguration.singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the executor; only the finished list leaves this thread, via message 1,
				// so views are touched on the main thread only.
				friends = FriendDB.getFriends();
				final ArrayList<SelectedFriendEntity> loaded = new ArrayList<SelectedFriendEntity>();
				final int size = friends.size();
				for (int i = 0; i < size; i++) {
					SelectedFriendEntity selectedFriendEntity = new SelectedFriendEntity(friends.get(i));
					// When adding to a group, friends already in it get status 3; when creating,
					// only the current chat partner does. group_id and each cust_id must be
					// numeric here, since Long.valueOf throws NumberFormatException otherwise.
					if (!TextUtils.isEmpty(group_id)) {
						if (mGroupMemberManager.queryExists(Long.valueOf(group_id), Long.valueOf(friends.get(i).cust_id))) {
							selectedFriendEntity.selectedStatus = 3;
						}
					} else {
						if (friend != null && friend.cust_id.equals(friends.get(i).cust_id)) {
							selectedFriendEntity.selectedStatus = 3;
						}
					}
					loaded.add(selectedFriendEntity);
				}
				myHandler.obtainMessage(1, loaded).sendToTarget();
			}
		});
	}

	/**
	 * 群组加人
	 */
	private void groupAddPerson() {
		String receive_cust_id = "";
		// Joins picked ids with commas and no trailing comma; for example, 11, 22 and 33 give
		// "11,22,33".
		for (int i = 0; i < selectedMembers.size(); i++) {
			if (i == selectedMembers.size() - 1) {
				receive_cust_id += (selectedMembers.get(i).friend.cust_id);
			} else {
				receive_cust_id += (selectedMembers.get(i).friend.cust_id + ",");
			}
		}
		loading.setVisibility(View.VISIBLE);
		mGroupMangerHandler.addGroupMembers(create_group_type, group_id, receive_cust_id, new GroupMangerHandler.IGroupResultListener() {

			@Override
			public void onGroupResult(int status, String msg) {
				myHandler.sendEmptyMessage(0);
				// Status 0 is success, so the caller gets RESULT_OK and the screen closes;
				// otherwise the server message, if any, is shown.
				if (status == 0) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				}
				findViewById(R.id.title_right_layout).setEnabled(true);
			}
		});
	}

	/**
	 * 建群
	 */
	private void createGroup() {
		String groupName = "";
		String receive_cust_id = "";
		// The current chat partner is put first, marked picked, only while building the name and
		// id list. It is removed again below, so selectedMembers still matches the avatar strip if
		// creation fails.
		if (!TextUtils.isEmpty(cust_id)) {
			// 加上当前会话的好友
			SelectedFriendEntity entity = new SelectedFriendEntity(friend);
			entity.selectedStatus = 2;
			selectedMembers.add(0, entity);
		}
		// The group name is the first three nick names joined by commas. For example, partner Ann
		// plus picks Bob, Cy and Dee give the name "Ann,Bob,Cy" and the ids of all four.
		for (int i = 0; i < selectedMembers.size(); i++) {
			if (i < 3) {
				if (TextUtils.isEmpty(groupName)) {
					groupName = selectedMembers.get(i).friend.nick_name;
				} else {
					groupName += ("," + selectedMembers.get(i).friend.nick_name);
				}
			}
			if (i == selectedMembers.size() - 1) {
				receive_cust_id += (selectedMembers.get(i).friend.cust_id);
			} else {
				receive_cust_id += (selectedMembers.get(i).friend.cust_id + ",");
			}
		}
		if (!TextUtils.isEmpty(cust_id)) {
			selectedMembers.remove(0);
		}
		final String chatName = groupName;
		loading.setVisibility(View.VISIBLE);
		mGroupMangerHandler.createGroup(groupName, receive_cust_id, "", new GroupMangerHandler.IGroupManagerResultListener() {
			@Override
			public void onGroupManagerResult(int status, String msg, String chatId) {
				myHandler.sendEmptyMessage(0);
				if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
				if (status == 0) {
					// 32: 红包消息
					if (forwardMsg != null && forwardMsg.getType() == 32) {
						sendRed(chatId, chatName);
					} else {
						startTalk(chatId, chatName, 2);
					}
				} else {
					// Only failure re-enables the button; success ends in sendRed or startTalk,
					// and each handles its own outcome.
					findViewById(R.id.title_right_layout).setEnabled(true);
				}
			}
		});
	}

	/**
	 * 建基金群
	 */
	private void createAmountGroup() {
		String receive_cust_id = "";
		for (int i = 0; i < selectedMembers.size(); i++) {
			if (i == selectedMembers.size() - 1) {
				receive_cust_id += (selectedMembers.get(i).friend.cust_id);
			} else {
				receive_cust_id += (selectedMembers.get(i).friend.cust_id + ",");
			}
		}
		// Funds groups are not created here. The ids go to UpdateJoinGroupAmountActivity along
		// with the funds-group name, and the button is re-enabled because this screen stays open.
		Intent intent = new Intent(this, UpdateJoinGroupAmountActivity.class);
		intent.putExtra("cust_ids", receive_cust_id);
		intent.putExtra("chat_name", getResources().getString(R.string.funds_group));
		startActivity(intent);
		findViewById(R.id.title_right_layout).setEnabled(true);
	}

	/**
	 * 发送红包
	 * 
	 * @param chatid
	 */
	private void sendRed(final String chatid, final String chatName) {
		loading.setVisibility(View.VISIBLE);
		String red_packet_id = "";
		// forwardMsg is cast to MsgRedModel because createGroup calls this only for type 32
		// messages; the packet id goes to RedHandler with chat type 2.
		MsgRedModel msgRedModel = (MsgRedModel) forwardMsg;
		if (msgRedModel != null) {
			red_packet_id = msgRedModel.getPacketsid();
		}
		mRedHandler.sendRed(red_packet_id, chatid, 2, new RedHandler.ISendRedResult() {

			@Override
			public void onSendResult(int status, String reason) {
				loading.setVisibility(View.GONE);
				// On success the group chat opens; on failure the reason is shown and the button
				// is re-enabled.
				if (status == 0) {
					startTalk(chatid, chatName, 2);
				} else {
					if (!TextUtils.isEmpty(reason)) {
						QYXApplication.showToast(reason);
					}
					findViewById(R.id.title_right_layout).setEnabled(true);
				}
			}
		});
	}

	/**
	 * 打开会话
	 */
	private void startTalk(String chat_id, String chat_name, int chatType) {
		Bundle bu = new Bundle();
		SessionModel sessionModel = new SessionModel();
		// chat_id must parse as a long; chatType is 1 for a one-to-one chat and 2 for a group, as
		// the callers here pass it.
		sessionModel.setSessionId(Long.valueOf(chat_id));
		sessionModel.setSessionType(chatType);
		bu.putParcelable("session", sessionModel);
		bu.putString("stranger_name", chat_name);
		Intent intent = new Intent();
		intent.putExtras(bu);
		// With a forwarded message, the session goes back to the caller as the result. Otherwise
		// ChatActivity opens with CLEAR_TOP, dropping activities above an existing instance, and
		// IS_REFRESH_TOP_MSG is set.
		if (forwardMsg != null) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			intent.setClass(this, ChatActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			QYXApplication.IS_REFRESH_TOP_MSG = true;
		}
		// Both branches close this picker.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the existing-group picker opened from choose_group_tv. Its chosen session
		// opens as a group chat, or is returned when forwarding.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			SessionModel sessionModel = (SessionModel) data.getParcelableExtra("session");
			String stranger_name = data.getStringExtra("stranger_name");
			startTalk(String.valueOf(sessionModel.getSessionId()), stranger_name, 2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		// The check keeps a newer instance's reference when an older one is destroyed later.
		if (mAddGroupMemberActivity == this) {
			mAddGroupMemberActivity = null;
		}
		super.onDestroy();
	}
}
