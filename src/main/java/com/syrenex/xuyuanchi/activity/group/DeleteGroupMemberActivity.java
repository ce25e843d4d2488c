/*
 * Lets the user pick members of the group named by the "group_id" extra and remove them in one
 * request. Rows come from locally stored members through initData, which runs once in onCreate and
 * again after the server callback in getGroupMembers is relayed through myHandler. A tap toggles
 * selectedStatus on the shared SelectedFriendEntity objects, and selectedMembers, the avatar strip
 * and the count in the title button change together, in the same order. The title button joins the
 * picked ids with commas and asks for confirmation. On a zero status from removeGroupMember, the
 * screen returns RESULT_OK and closes.
 */
package com.syrenex.xuyuanchi.activity.group;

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
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.callback.IGetGroupMembersListener;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.callback.IRemoveGroupMemberListener;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.SelectedFriendEntity;
import com.syrenex.xuyuanchi.widget.DialogUtility;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DeleteGroupMemberActivity extends BaseActivity {
	private TextView rightTextView;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout selectedUserLayout;
	private GroupMemberManager mGroupMemberManager = new GroupMemberManager();
	
	private EditText search_et;
	private ListView pinnedListView;
	private ChooseGroupMemberAdapter chooseGroupMemberAdapter = null;
	private GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
	private String group_id;

	/**
	 * selectedMembers holds the picked entities in pick order, and its index i matches child i of
	 * selectedUserLayout. selectedFriendEntities is the full row list shown when no search is
	 * active.
	 */
	private ArrayList<SelectedFriendEntity> selectedMembers = new ArrayList<SelectedFriendEntity>();
	private ArrayList<SelectedFriendEntity> selectedFriendEntities = new ArrayList<SelectedFriendEntity>();

	/**
	 * A message with what == 1 re-runs initData through this handler's looper instead of inside
	 * the member-fetch callback.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				 initData();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_delete_group_member_layout);
		group_id = getIntent().getStringExtra("group_id");
		initView();
		initListener();
		backListener();
		// Fills the list from local storage first. getGroupMembers then asks the server and
		// triggers a rebuild.
		initData();
		getGroupMembers();
	}

	protected void initView() {
		TextView title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.delete_group_member));
		rightTextView = (TextView) findViewById(R.id.title_right_tv);
		rightTextView.setText(getResources().getString(R.string.delete));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.selected_users_scroll);
		selectedUserLayout = (LinearLayout) findViewById(R.id.selected_users);
		pinnedListView = (ListView) findViewById(R.id.pinnedListView);
		search_et = (EditText) findViewById(R.id.search_et);
		findViewById(R.id.choose_group_tv).setVisibility(View.GONE);
		findViewById(R.id.choose_group_view).setVisibility(View.GONE);
	}

	protected void initListener() {

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteGroupMemberActivity.this.finish();
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String custids = "";
				String userNames = "";
				// A tap with nothing picked does nothing.
				if (selectedMembers.size() > 0) {
					String cust_id;
					// Every picked id goes into custids, but only the first three names (i = 0..2)
					// go into userNames. For example, picks A, B, C, D with ids 1 to 4 give
					// custids "1,2,3,4", userNames "A,B,C" and size 4.
					for (int i = 0, size = selectedMembers.size(); i < size; i++) {
						cust_id = selectedMembers.get(i).friend.cust_id;
						if (TextUtils.isEmpty(custids)) {
							custids = cust_id;
						} else {
							custids = custids + "," + cust_id;
						}
						if (i <= 2) {
							if (TextUtils.isEmpty(userNames)) {
								// The remark name wins over the nickname, the same rule the rows
								// use.
								if (!TextUtils.isEmpty(selectedMembers.get(i).friend.remarks_name)) {
									userNames = selectedMembers.get(i).friend.remarks_name;
								} else {
									userNames = selectedMembers.get(i).friend.nick_name;
								}
							} else {
								if (!TextUtils.isEmpty(selectedMembers.get(i).friend.remarks_name)) {
									userNames = userNames + "," + selectedMembers.get(i).friend.remarks_name;
								} else {
									userNames = userNames + "," + selectedMembers.get(i).friend.nick_name;
								}
							}
						}
					}

					deleteGroupMembersDailog(custids,userNames,selectedMembers.size());
				}
			}
		});

		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,	int position, long id) {
				// The item comes from whichever adapter is current, possibly a filtered one, but
				// it is the same object held in selectedFriendEntities.
				SelectedFriendEntity selected = (SelectedFriendEntity) arg0.getAdapter().getItem(position);
				for (int i = 0; i < selectedFriendEntities.size(); i++) {
					if(selectedFriendEntities.get(i).friend.cust_id.equals(selected.friend.cust_id)){
						// Status 1 becomes 2, and any other status (2 or 0) becomes 1.
						if(selectedFriendEntities.get(i).selectedStatus==1){
							selectedFriendEntities.get(i).selectedStatus=2;
						}else{
							selectedFriendEntities.get(i).selectedStatus=1;
						}
						break;
					}
				}
				chooseGroupMemberAdapter.notifyDataSetChanged();
				// Reading the toggled status back decides whether the pick is added or dropped.
				if (chooseGroupMemberAdapter.isSelected(selected.friend.cust_id) == 2) {
					selectedMembers.add(selected);
					addSelectedFriend(selected.friend);
				} else {
					// The strip view is removed before the entity, so removeSelectedFriend can
					// still find its index in selectedMembers.
					removeSelectedFriend(selected.friend.cust_id);
					selectedMembers.remove(selected);
				}
				
				// With no picks the title shows the delete label alone; otherwise the count is
				// appended, so three picks add "(3)".
				if (selectedMembers.size() < 1) {
					rightTextView.setText(getResources().getString(R.string.delete));
				} else {
					rightTextView.setText(getResources().getString(R.string.delete) + "(" + selectedMembers.size() + ")");
				}
			}
		});

		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchTextInUsers(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void searchTextInUsers(CharSequence text) {
		// An empty query restores the full list under a new adapter.
		if (text == null || text.length() <= 0) {
			pinnedListView.setVisibility(View.VISIBLE);
			chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(DeleteGroupMemberActivity.this, selectedFriendEntities);
			pinnedListView.setAdapter(chooseGroupMemberAdapter);
			return;
		} else if (TextUtils.isEmpty(text)) {
			return;
		}
		ArrayList<SelectedFriendEntity> tempMembers = new ArrayList<SelectedFriendEntity>();
		for (SelectedFriendEntity mFriendEntity : selectedFriendEntities) {
			String charIndex = mFriendEntity.friend.nick_name;

			// Matches by substring on nick_name, with both sides lowercased in the default locale;
			// for example, query "LI" matches "Alice". The second test compares the lowercased
			// query with the nickname as stored.
			if (mFriendEntity.friend.nick_name.toLowerCase(Locale.getDefault()).contains(text.toString().toLowerCase(Locale.getDefault()))
					|| charIndex.contains(text.toString().toLowerCase(Locale.getDefault()))) {
				tempMembers.add(mFriendEntity);
			}
		}

		// With no match the list is hidden rather than shown empty, and chooseGroupMemberAdapter
		// keeps the adapter it had before.
		if (tempMembers.size() > 0) {
			pinnedListView.setVisibility(View.VISIBLE);
			chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(DeleteGroupMemberActivity.this, tempMembers);
			pinnedListView.setAdapter(chooseGroupMemberAdapter);
		} else {
			pinnedListView.setVisibility(View.GONE);
		}
	}	
	

	private void initData() {
		// The list is cleared and refilled in place, so picked entities reused below keep their
		// status.
		selectedFriendEntities.clear();
		ArrayList<GroupMemberEntity> arrayList = queryMember();
		for (int i = 0, size = arrayList.size(); i < size; i++) {
			if(arrayList.get(i).cust_id!=Long.valueOf(QYXApplication.getCustId())){
				FriendEntity friend = new FriendEntity();
				friend.cust_id = arrayList.get(i).cust_id+"";
				friend.nick_name = arrayList.get(i).nick_name;
				SelectedFriendEntity friendEntity = new SelectedFriendEntity(friend);
				// A member picked before this reload keeps its picked entity, so the row, the strip
				// and selectedMembers stay in step.
				for (SelectedFriendEntity picked : selectedMembers) {
					if (picked.friend.cust_id.equals(friend.cust_id)) {
						friendEntity = picked;
						break;
					}
				}
				selectedFriendEntities.add(friendEntity);
			}
		}
		// A fresh adapter over the full list replaces any filtered one, even when a query is still
		// in the search box.
		chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(DeleteGroupMemberActivity.this, selectedFriendEntities);
		pinnedListView.setAdapter(chooseGroupMemberAdapter);

	}
	
	private ArrayList<GroupMemberEntity> queryMember() {
		ArrayList<GroupMemberEntity> temp = new ArrayList<GroupMemberEntity>();
		// Reads the group's members from local storage through GroupMemberManager; group_id must
		// parse as a long.
		temp = mGroupMemberManager.queryAll(Long.valueOf(group_id));
		
		// When nothing is stored, getNewGroup is called with no callback, and the empty list is
		// returned at once.
		if (temp.size() == 0) {
			groupMangerHandler.getNewGroup(group_id, null);
		}
		return temp;
	}
	

	private void removeSelectedFriend(String cust_id) {
		// The count mirrors the strip's child order, because addSelectedFriend appends one view
		// each time an entity is appended to selectedMembers.
		int pos = -1;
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
	
	private void addSelectedFriend(FriendEntity friend) {
		MaskImageView image = new MaskImageView(this);
		// Each avatar in the strip is 35 dp square, with side margins of 5 pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(QyxWeightDensityUtils.dp2px(this, 35), QyxWeightDensityUtils.dp2px(this, 35));
		lp.setMargins(5, 0, 5, 0);
		image.setLayoutParams(lp);
		image.SetUrl(APIConfiguration.getAvatarUrlNormal(friend.cust_id, 1));
		selectedUserLayout.addView(image);
		scrollToEnd();
	}
	
	public void scrollToEnd() {
		// Delayed by 100 ms, so the scroll runs after the current add or remove; fullScroll with
		// FOCUS_RIGHT then brings the right end of the strip into view.
		mHorizontalScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 100L);
	}
	
	private void deleteGroupMembersDailog(final String custids,String userNames,int size) {
		String content;
		// Four or more picks use the message that takes both the names (only the first three) and
		// the total. Fewer picks use the message that takes the names only.
		if (size >= 4) {
			content = MessageFormat.format(getResources().getString(R.string.delete_group_members_more), userNames, size);
		} else {
			content = MessageFormat.format(getResources().getString(R.string.delete_group_members), userNames);
		}

		DialogUtility.showDialog(this, content, R.string.yes, R.string.no, true, new IOnBottomDialogListener() {
			@Override
			public void onClicked() {
				deleteGroupMembers(custids);
			}
		});
	}

	private void deleteGroupMembers(String cust_ids) {
		// Uses its own GroupMangerHandler instance, not the field.
		GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
		groupMangerHandler.removeGroupMember(group_id, cust_ids, new IRemoveGroupMemberListener() {
			@Override
			public void onRemoveGroupMemberResult(int status) {
				// Only status 0 sets RESULT_OK and closes. Any other status leaves the screen open
				// with no message.
				if(status==0){
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	private void getGroupMembers() {
		groupMangerHandler.getGroupMembers(group_id,QYXApplication.getCustId(), new IGetGroupMembersListener() {
			@Override
			public void getGroupMembers(ArrayList<GroupMemberEntity> GroupMemberEntitys) {
				// The fetched list is not used directly; initData reads the members back through
				// queryMember.
				myHandler.sendEmptyMessage(1);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the application's list, pairing with addActivity in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
