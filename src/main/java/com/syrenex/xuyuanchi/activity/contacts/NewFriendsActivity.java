/*
 * Lists the incoming friend requests stored locally by FriendsRequestManager and lets the user
 * accept or delete them. A row's accept button records that row in requestEntity and calls
 * ContactsHandle.acceptFriend. On success the friend is saved to FriendDB, the request is marked
 * "Accepted" in storage, the list is reloaded and an ADD_FRIEND_ACTION broadcast is sent. If the
 * friend has a cust_id, a chat with that friend opens and this screen finishes. A long press
 * offers to delete a request, after which the list is queried again.
 */
package com.syrenex.xuyuanchi.activity.contacts;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.UserRequestEntity;
import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.MyDialog;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;

/**
 * 新好友的请求页面
 */
public class NewFriendsActivity extends BaseActivity {
	private FriendsRequestManager mFriendsRequestManager = new FriendsRequestManager();
	private ListView new_friends_list;
	private FriendListAdapter adapter;
	/**
	 * Holds the row whose accept button was pressed last. addToFriend copies it when the request
	 * starts, so a later tap cannot change which row gets marked.
	 */
	private UserRequestEntity requestEntity = new UserRequestEntity();
	/**
	 * The handler is created while the activity is constructed, so it is bound to the main
	 * thread's looper. The accept callback sends message 0 to hide the loading view there.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					if(loading != null){
						loading.setVisibility(View.GONE);
					}
					break;
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Opening the screen resets the stored new-friend flag to 0.
		QYXApplication.config.setIsNewFriend(0);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		initView();
		initListener();
		backListener();
		// renderRequest must run after initView, because it sets the adapter on new_friends_list.
		renderRequest();
	}

	@Override
	protected void initView() {
		// loading is not declared in this class. It is looked up here and then shown by
		// addToFriend and hidden by myHandler.
		loading = findViewById(R.id.loading);
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.new_friend));
		new_friends_list = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initListener() {
		new_friends_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final UserRequestEntity user = (UserRequestEntity) arg0.getAdapter().getItem(arg2);
				deleteDialog(user);
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});

	}

	public void renderRequest() {
		try {
			// If the query throws, no adapter is created and only the "no new friends" toast
			// appears.
			ArrayList<UserRequestEntity> requests = mFriendsRequestManager.queryAll();
			adapter = new FriendListAdapter(NewFriendsActivity.this, requests);
			new_friends_list.setAdapter(adapter);
		} catch (Exception e) {
			QYXApplication.showToast(getResources().getString(R.string.no_new_friends));
		}

	}

	private void addToFriend(long notice_id, final Button requestBtn) {
		loading.setVisibility(View.VISIBLE);
		final UserRequestEntity tappedEntity = requestEntity;
		ContactsHandle.acceptFriend(notice_id + "", new ContactsHandle.IAcceptFriendListener() {

			@Override
			public void onAcceptFriendResult(int status, String msg, FriendEntity friendEntity) {
				myHandler.sendEmptyMessage(0);
				// Re-enables the button that the click handler disabled, whether the request
				// succeeded or failed.
				if(requestBtn!=null){
					requestBtn.setEnabled(true);
				}
				adapter.notifyDataSetChanged();
				if (status == 0) {
					// Only a friend entity with a non-empty cust_id is written to FriendDB.
					if (friendEntity != null && friendEntity.cust_id != null && !friendEntity.cust_id.equals("")) {
						FriendDB.updateFriend(friendEntity);
					}
					try {
						// tappedEntity is the row whose button started this request (set in
						// getView), so that row is the one marked "Accepted".
						if (tappedEntity != null) {
							tappedEntity.request_status = "Accepted";
							mFriendsRequestManager.updateRequest(tappedEntity);
						}
						QYXApplication.IS_GET_ALL_FRIENDS = true;
						// Reloads from storage so the accepted row shows the "added" label:
						// getView shows the button only while the status is "created".
						adapter.setData(mFriendsRequestManager.queryAll());
						Intent intent = new Intent(BroadcastAction.ADD_FRIEND_ACTION);
						sendBroadcast(intent);
						
						QYXApplication.showToast(R.string.add_friend_succeed);
					} catch (ParseException e) {
					}
					// The chat opens only when the server returned a friend id, because that id
					// becomes the session id below.
					if(friendEntity != null && !TextUtils.isEmpty(friendEntity.cust_id)){
						Intent intent = new Intent(NewFriendsActivity.this, ChatActivity.class);
						// CLEAR_TOP removes any activities above an existing ChatActivity in the
						// task instead of stacking a second one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
						Bundle bu = new Bundle();
						SessionModel sessionModel = new SessionModel();
						// The session id is the friend's cust_id parsed as a long. The remarks
						// name travels under "stranger_name" for the chat screen.
						sessionModel.setSessionId(Long.valueOf(friendEntity.cust_id));
						sessionModel.setSessionType(1);
						bu.putParcelable("session", sessionModel);
						bu.putString("stranger_name", friendEntity.remarks_name);
						intent.putExtras(bu);
						startActivity(intent);
						// Finishing here means leaving the chat does not return to this request
						// list.
						finish();
					}
				} else {
					// The server's message is preferred; the generic failure string is used only
					// when the message is empty.
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					} else {
						QYXApplication.showToast(R.string.add_friend_failed);
					}
				}
			}

		});
	}

	private void deleteDialog(final UserRequestEntity user) {
		// The menu has a single entry, so position 0 in the click switch below is the only
		// possible choice.
		final String[] delete_text = new String[] { QYXApplication.getAppContext().getResources().getString(R.string.delete_msg) };
		final MyDialog.Builder dlg = new MyDialog.Builder(this);

		ListView menus = new ListView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		menus.setLayoutParams(params);
		menus.setTag(delete_text);
		menus.setAdapter(new ArrayAdapter<String>(QYXApplication.getAppContext(), R.layout.custom_contenxt_menu_item, delete_text));
		dlg.setListView(menus);
		dlg.setMessage("");
		if (!TextUtils.isEmpty(user.from_cust_name)) {
			dlg.setTitle(user.from_cust_name);
		} else {
			dlg.setTitle(R.string.action_dialog_title);
		}
		dlg.create().show();
		menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					deleteRequset(user._id);
					break;
				}
				// The dialog is dismissed after any tap, whether or not the position matched a
				// case.
				dlg.getDialog().dismiss();
			}
		});
	}

	private void deleteRequset(int _id) {
		// On success the whole list is re-queried and a fresh adapter is built; on failure the
		// list is left as it was.
		if (mFriendsRequestManager.deleteRequest(_id)) {
			renderRequest();
		} else {
			QYXApplication.showToast(getResources().getString(R.string.delete_msg_failed));
		}
	}

	/**
	 * setData replaces the whole backing list and refreshes the view. getItemId is simply the row
	 * position.
	 */
	class FriendListAdapter extends QuaviViaAdapter {
		LayoutInflater inflater;
		ArrayList<UserRequestEntity> _requset;

		Activity _activity;

		public FriendListAdapter(Activity activity, ArrayList<UserRequestEntity> requset) {
			inflater = LayoutInflater.from(activity);
			_requset = requset;
			_activity = activity;
		}

		public void setData(ArrayList<UserRequestEntity> requset) {
			_requset = requset;
			notifyDataSetChanged();
		}

		public int getCount() {
			return _requset.size();
		}

		public UserRequestEntity getItem(int arg0) {
			return _requset.get(arg0);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_friends_list_item, parent, false);
				holder.userName = (TextView) convertView.findViewById(R.id.request_name);
				holder.userIcon = (RoundImageView) convertView.findViewById(R.id.request_avatar);
				holder.addFriend = (Button) convertView.findViewById(R.id.add_friend);
				holder.added = (TextView) convertView.findViewById(R.id.added);
				holder.content = (TextView) convertView.findViewById(R.id.request_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final UserRequestEntity requset = _requset.get(position);
			// Text and visibility are set on every bind, because recycled rows keep the state of
			// the row they last showed.
			holder.addFriend.setText(getResources().getString(R.string.accept_friend_apply));
			// Only "created" requests show the accept button. Any other status, such as the
			// "Accepted" written by addToFriend, shows the added label.
			if(requset.request_status.equals("created")){
				holder.added.setVisibility(View.GONE);
				holder.addFriend.setVisibility(View.VISIBLE);
			}else{
				holder.added.setVisibility(View.VISIBLE);
				holder.addFriend.setVisibility(View.GONE);
			}
			holder.userName.setText(requset.from_cust_name);
			holder.content.setText(requset.content);
			holder.userIcon.SetUrl(APIConfiguration.getAvatarUrlNormal(requset.from_cust_id + "", 1));
			// Tapping the avatar opens the requester's profile, with from_cust_id converted to a
			// string under "cust_id".
			holder.userIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(),UserDetailActivity.class);
					intent.putExtra("cust_id", String.valueOf(requset.from_cust_id));
					startActivity(intent);
				}
			});

			// holder_ is a final copy, so the click listener disables the same button that
			// addToFriend later re-enables.
			final ViewHolder holder_ = holder;
			holder.addFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestEntity = requset;
					// Disabling the button at once prevents a second accept request from this row
					// while one is in flight.
					holder_.addFriend.setEnabled(false);
					addToFriend(requset.notice_id, holder_.addFriend);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView userName;
			RoundImageView userIcon;
			TextView friend_school_tv;
			Button addFriend;
			TextView added;
			TextView content;
		}
	}

	
	@Override
	protected void onResume() {
		// Resets the application's notification count and cancels notification 2, which the
		// comment below marks as the friend-request notification.
		QYXApplication.notification_sum = 0;
		NotificationManager notifManager = (NotificationManager) QYXApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// 取消好友请求通知
		notifManager.cancel(2);
		// Reloads on every resume so requests stored while the screen was hidden appear. This
		// relies on renderRequest in onCreate having created the adapter.
		adapter.setData(mFriendsRequestManager.queryAll());
		
		super.onResume();
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}
	
}
