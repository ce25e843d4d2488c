/*
 * Lets the user pick friends from the local friend database. In multi-select mode the picks show
 * as an avatar strip and as a count on the confirm button; in card mode ("isChooseCrad") one
 * tapped friend is returned as the activity result. refresh loads the friends on a shared
 * single-thread executor and posts them as message 1 to myHandler, which appends them to
 * selectedFriendEntities on the main thread and builds the adapter. The friend from the "talkId"
 * extra gets status 3 and cannot be toggled. The search box builds adapters over subsets of the
 * same entry objects, so status changes apply whatever list is shown.
 */
package com.syrenex.xuyuanchi.activity.contacts;

import android.annotation.SuppressLint;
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
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.pelvalor.android.weight.view.MyListView;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.group.ChooseGroupMemberAdapter;
import com.syrenex.xuyuanchi.activity.group.MyGroupsActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.configuration.QYXIMConfiguration;
import com.syrenex.xuyuanchi.entities.SelectedFriendEntity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * class for Choose Other Contacts To Talk
 */
public class ChooseContactsActivity extends BaseActivity {
	private MyListView pinnedListView;
	private TextView choose_group_tv;
	private ChooseGroupMemberAdapter chooseGroupMemberAdapter = null;

	/**
	 * Currently picked entries, in the same order as the avatar views in selectedUserLayout;
	 * removeSelectedFriend relies on that order to find a view by index.
	 */
	private ArrayList<SelectedFriendEntity> selectedMembers = new ArrayList<SelectedFriendEntity>();
	/**
	 * Full list of entries behind the unfiltered adapter; search results hold references to these
	 * same objects.
	 */
	private ArrayList<SelectedFriendEntity> selectedFriendEntities = new ArrayList<SelectedFriendEntity>();
	private TextView rightTextView;
	private LinearLayout selectedUserLayout;
	private HorizontalScrollView mHorizontalScrollView;

	private ArrayList<FriendEntity> friends;
	private EditText search_et;
	private String cust_id = "";
	/**
	 * The friend from the "talkId" extra, or null when the extra is absent or FriendDB has no
	 * match.
	 */
	private FriendEntity friend;
	/**
	 * Card mode: one tap returns a friend, and there is no multi-select, group chooser or confirm
	 * button.
	 */
	private boolean isChooseCrad=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_delete_group_member_layout);
		if(getIntent()!=null){
			if(getIntent().hasExtra("talkId")){
				cust_id = getIntent().getStringExtra("talkId");
				friend = FriendDB.getFriend(cust_id);
			}
			if(getIntent().hasExtra("isChooseCrad")){
				isChooseCrad=getIntent().getBooleanExtra("isChooseCrad", false);
			}
		}
		// initView must come before refresh because myHandler sets the adapter on pinnedListView.
		initView();
		initListener();
		backListener();
		refresh();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.add_group_member));
		rightTextView = (TextView) findViewById(R.id.title_right_tv);
		rightTextView.setText(getResources().getString(R.string.sure));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.selected_users_scroll);
		selectedUserLayout = (LinearLayout) findViewById(R.id.selected_users);
		pinnedListView = (MyListView) findViewById(R.id.pinnedListView);
		choose_group_tv = (TextView) findViewById(R.id.choose_group_tv);
		search_et = (EditText) findViewById(R.id.search_et);
		loading =findViewById(R.id.loading);
		if(isChooseCrad){
			choose_group_tv.setVisibility(View.GONE);
			findViewById(R.id.choose_group_view).setVisibility(View.GONE);
			if(isChooseCrad){
				((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.choose_friends_to_chat));
				findViewById(R.id.title_right_layout).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With at least one pick, the confirm button only disables itself; with none, a
				// toast reports the empty list.
				if (null != selectedMembers && selectedMembers.size() > 0) {
					findViewById(R.id.title_right_layout).setEnabled(false);
				} else {
					QYXApplication.showToast(getResources().getString(R.string.list_is_empty));
				}
			}
		});

		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				// The item comes from whichever adapter is current, so it may belong to a filtered
				// search list.
				SelectedFriendEntity selected = (SelectedFriendEntity) parent.getAdapter().getItem(position);
				// In card mode the tapped friend goes back as "selectedUser" with RESULT_OK. The
				// first entry in that mode is the current user, added by myHandler.
				if (null != selected&&isChooseCrad) {
					Intent intent=new Intent();
					intent.putExtra("selectedUser",selected.friend);
					ChooseContactsActivity.this.setResult(RESULT_OK,intent);
					finish();
				}else if (selected.selectedStatus != 3) {
					// 切换该好友的选中状态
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

					// The adapter reports 2 for a picked friend, so a 2 here adds the avatar and
					// the entry, and anything else removes them.
					if (chooseGroupMemberAdapter.isSelected(selected.friend.cust_id) == 2) {
						selectedMembers.add(selected);
						addSelectedFriend(selected.friend);
					} else {
						// The avatar has to be removed while the entry is still in
						// selectedMembers, because its index there gives the view position.
						removeSelectedFriend(selected.friend.cust_id);
						selectedMembers.remove(selected);
					}
					// The label shows the count when there are picks, for example the sure text
					// followed by "(3)" with three selected.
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
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				searchTextInUsers(arg0);
			}
		});

		choose_group_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ChooseContactsActivity.this, MyGroupsActivity.class);
				startActivity(intent);
			}
		});
	}

	@SuppressLint("DefaultLocale")
	private void searchTextInUsers(CharSequence text) {
		// Null or empty text restores the full-list adapter; otherwise a new adapter is built over
		// the matches, and the list is hidden when nothing matches.
		if (null != text && text.length() > 0) {
			if (!TextUtils.isEmpty(text)) {
				ArrayList<SelectedFriendEntity> tempMembers = new ArrayList<SelectedFriendEntity>();
				for (SelectedFriendEntity mFriendEntity : selectedFriendEntities) {
					String charIndex = mFriendEntity.friend.nick_name;
					// Matching is a case-insensitive substring test on nick_name in the default
					// locale, so "an" matches "Anna".
					if (mFriendEntity.friend.nick_name.toLowerCase(Locale.getDefault()).contains(text.toString().toLowerCase(Locale.getDefault())) || charIndex.contains(text.toString().toLowerCase(Locale.getDefault()))) {
						tempMembers.add(mFriendEntity);
					}
				}
				if (tempMembers.size() > 0) {
					pinnedListView.setVisibility(View.VISIBLE);
					chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(ChooseContactsActivity.this, tempMembers);
					pinnedListView.setAdapter(chooseGroupMemberAdapter);
				} else {
					pinnedListView.setVisibility(View.GONE);
				}
			}
		} else {
			pinnedListView.setVisibility(View.VISIBLE);
			chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(ChooseContactsActivity.this, selectedFriendEntities);
			pinnedListView.setAdapter(chooseGroupMemberAdapter);
		}
	}

	private void removeSelectedFriend(String cust_id) {
		// 定位要移除的头像位置
		int pos = -1;
		// pos counts the entries up to and including the match, so for a cust_id that is second in
		// selectedMembers, pos is 1, which is the second avatar view.
		for (SelectedFriendEntity friend : selectedMembers) {
			pos++;
			if (friend.friend.cust_id.equals(cust_id)) {
				break;
			}
		}
		if (pos > -1) {
			if(selectedUserLayout!=null){
				selectedUserLayout.removeViewAt(pos);
			}
			scrollToEnd();
		}
	}

	/**
	 * Created during construction on the main thread, so its messages run there, where the adapter
	 * and list view can be touched.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				// Loaded entries are appended, so the list keeps anything already in it.
				selectedFriendEntities.addAll((ArrayList<SelectedFriendEntity>) msg.obj);
				if(isChooseCrad){
					FriendEntity friendEntity=new FriendEntity();
					friendEntity.cust_id=QYXApplication.getCustId();
					friendEntity.nick_name=QYXApplication.getCustName();
					// In card mode the current user, built from the app's stored id and name, is
					// inserted at position 0.
					selectedFriendEntities.add(0,new SelectedFriendEntity(friendEntity));
				}
				chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(ChooseContactsActivity.this, selectedFriendEntities);
				pinnedListView.setAdapter(chooseGroupMemberAdapter);
			}
			// Returning false also lets the Handler's own handleMessage run, and that method is
			// empty by default.
			return false;
		}
	});

	private void addSelectedFriend(FriendEntity friend) {
		MaskImageView image = new MaskImageView(ChooseContactsActivity.this);
		// Each avatar is a 35 dp square; setMargins takes raw pixels, so the 5-pixel gaps do not
		// scale with density.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(QyxWeightDensityUtils.dp2px(ChooseContactsActivity.this, 35), QyxWeightDensityUtils.dp2px(
				ChooseContactsActivity.this, 35));
		lp.setMargins(5, 0, 5, 0);
		image.setLayoutParams(lp);
		image.SetUrl(APIConfiguration.getAvatarUrlNormal(friend.cust_id, 1));
		selectedUserLayout.addView(image);
		scrollToEnd();
	}

	public void scrollToEnd() {
		// The 100 ms delay lets the strip lay out its added or removed child before scrolling to
		// the right edge.
		mHorizontalScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 100L);
	}

	/**
	 * 初始化我自己的好友
	 */
	private  void refresh() {
		// Friends are loaded on the shared single-thread executor into a separate list, which
		// message 1 hands to the main thread to be added to the adapter's list.
		QYXIMConfiguration.singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<SelectedFriendEntity> loaded = new ArrayList<SelectedFriendEntity>();
				// friends is assigned on the executor thread; the handler reads only the loaded
				// list.
				friends = FriendDB.getFriends();
				int size = friends.size();
				for (int i = 0; i < size; i++) {
					SelectedFriendEntity selectedFriendEntity = new SelectedFriendEntity(friends.get(i));
					// The chat partner from "talkId" is marked with status 3, which the click
					// listener skips.
					if (null != friend && friend.cust_id.equals(friends.get(i).cust_id)) {
						selectedFriendEntity.selectedStatus = 3;
					}
					loaded.add(selectedFriendEntity);
				}
				// Sends the list as message 1 to the main-thread handler, which adds it to the
				// adapter's list.
				myHandler.obtainMessage(1, loaded).sendToTarget();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches addActivity in onCreate, removing this screen from the application's activity
		// list.
		QYXApplication.getInstance().removeActivity(this);
	}
}
