/*
 * Lists pending requests to join a group, built from locally stored system messages of the
 * join-request type, and lets the user accept or delete each one. getApply parses each message's
 * JSON into a RequestAcceptGroupEntity and sets a fresh adapter, or posts message 3 to show the
 * empty text. Accepting goes through GroupMangerHandler.acceptJoinGroup. On success, the handler
 * hides that row's button, the group's new-member count is reset to 0, the message is deleted and
 * the list is rebuilt. A long press offers a one-item menu that deletes the message and rebuilds
 * the list the same way.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.content.Context;
import android.content.Intent;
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
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.SystemMsgManager;
import com.pelvalor.android.entity.SystemMsgEntity;
import com.pelvalor.android.weight.json.JSONObject;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.RequestAcceptGroupEntity;
import com.syrenex.xuyuanchi.utilities.QyxDateUtils;
import com.syrenex.xuyuanchi.widget.MyDialog;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/***
 * 申请加群列表
 *
 *
 */
public class TalkApplyJoinGroupListActivity extends BaseActivity {
	private String chat_id;
	private View loading;
	private ListView mListView;
	/**
	 * Adapter position of the last accepted row, read by message 1 to find that row's on-screen
	 * view.
	 */
	private int index = 0;// 记录点击的item下标
	private GroupTalkDbManager mGroupTalkDbManager = new GroupTalkDbManager();
	private SystemMsgManager systemMsgManager = new SystemMsgManager();
	// 处理界面更新消息
	private Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mListView != null) {
					// getChildAt counts only visible children, so the adapter position is shifted
					// by the first visible one; for example, index 7 with row 5 at the top gives
					// child 2. A row scrolled off screen yields null and is skipped.
					View view = mListView.getChildAt(index - mListView.getFirstVisiblePosition());
					if (view != null) {
						ViewHolder holder = (ViewHolder) view.getTag();
						if (holder != null) {
							holder.addFriend.setVisibility(View.GONE);
						}
					}
				}
			} else if (msg.what == 2) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			} else if (msg.what == 3) {
				mListView.setVisibility(View.GONE);
				findViewById(R.id.no_data_tv).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.no_data_tv)).setText(getResources().getString(R.string.not_apply));
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance().addActivity(this);
		mListView = (ListView) findViewById(R.id.listview);
		loading = findViewById(R.id.loading);
		chat_id = getIntent().getStringExtra("group_id");
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.audit_new_members);
		backListener();
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				RequestAcceptGroupEntity user = (RequestAcceptGroupEntity) parent.getAdapter().getItem(position);
				if (user != null) {
					deleteDialog(user);
				}
				// Returning true consumes the long press, so no click is delivered after it.
				return true;
			}
		});
		getApply(); // 获取申请列表
	}

	private void deleteDialog(final RequestAcceptGroupEntity user) {
		String[] delete_text = {QYXApplication.getAppContext().getResources()
				.getString(R.string.delete_msg)};
		final MyDialog.Builder dlg = new MyDialog.Builder(this);
		ListView menus = new ListView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		menus.setLayoutParams(params);
		menus.setTag(delete_text);
		menus.setAdapter(new ArrayAdapter<String>(QYXApplication.getAppContext(),
				R.layout.custom_contenxt_menu_item, delete_text));
		dlg.setListView(menus);
		dlg.setMessage("");
		// Falls back to the generic title when the requester's name is empty.
		if (!TextUtils.isEmpty(user.from_cust_name)) {
			dlg.setTitle(user.from_cust_name);
		} else {
			dlg.setTitle(R.string.action_dialog_title);
		}
		dlg.create().show();
		menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The menu has a single entry, so only position 0 does anything; the dialog closes
				// after any tap.
				switch (position) {
					case 0:
						deleteRequset(user.msg_no, user.msg_type);
						break;
				}
				dlg.getDialog().dismiss();
			}
		});
	}

	private void deleteRequset(String msg_no, int msg_type) {
		// The list is rebuilt from storage only when the delete succeeded; otherwise the rows stay
		// and a toast reports the failure.
		if (systemMsgManager.deleteSystemMsgByMsg(msg_no, msg_type)) {
			getApply();
		} else {
			QYXApplication.showToast(getResources().getString(R.string.delete_msg_failed));
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void initView() {

	}

	private void getApply() {
		// Stays null when no stored message exists, which leads to the empty text below.
		ArrayList<RequestAcceptGroupEntity> groupEntities = null;
		// 25: 申请加群的系统消息类型
		ArrayList<SystemMsgEntity> arraylist = systemMsgManager
				.querySystemMsgByMsgType(25);
		if (arraylist != null && arraylist.size() > 0) {
			groupEntities = new ArrayList<RequestAcceptGroupEntity>();
			int size = arraylist.size();
			for (int i = 0; i < size; i++) {
				RequestAcceptGroupEntity requestEntity = new RequestAcceptGroupEntity();
				// A message whose JSON fails to parse is skipped with a stack trace, so the list
				// can be shorter than the stored messages. If none parse, the empty text shows.
				try {
					JSONObject json = new JSONObject(
							arraylist.get(i).content_json);
					requestEntity.notice_id = json.optInt("notice_id");
					requestEntity.content = json.optString("content");
					requestEntity.from_cust_name = json
							.optString("from_cust_name");
					requestEntity.from_cust_id = json.optString("from_cust_id");
					// Time, type and number come from the stored message itself; msg_no and
					// msg_type are the keys the delete calls use to find it again.
					requestEntity.msg_time = arraylist.get(i).msg_time;
					requestEntity.msg_type = arraylist.get(i).msg_type;
					requestEntity.msg_no = arraylist.get(i).msg_no;
					groupEntities.add(requestEntity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (groupEntities != null && groupEntities.size() > 0) {
			// Each rebuild sets a new adapter over the freshly parsed entries.
			ApplyNewFriends newFriends = new ApplyNewFriends(this,
					groupEntities);
			mListView.setAdapter(newFriends);
		} else {
			// The empty state is posted through the handler rather than applied to the views here.
			myHandler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void initListener() {

	}

	class ViewHolder {
		TextView userName;
		TextView contentTv;
		TextView request_time;
		RoundImageView userIcon;
		Button addFriend;
	}

	class ApplyNewFriends extends QuaviViaAdapter {
		LayoutInflater inflater;
		ArrayList<RequestAcceptGroupEntity> _requset;

		public ApplyNewFriends(Context mContext,
                               ArrayList<RequestAcceptGroupEntity> list) {

			inflater = LayoutInflater.from(mContext);
			_requset = list;
		}

		@Override
		public int getCount() {
			// getApply builds this adapter only with at least one entry, so the count is never 0
			// here.
			return _requset.size();
		}

		@Override
		public RequestAcceptGroupEntity getItem(int position) {
			return _requset.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.talk_apply_group_list_item, parent, false);
				holder.userName = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.contentTv = (TextView) convertView
						.findViewById(R.id.content_tv);
				holder.userIcon = (RoundImageView) convertView
						.findViewById(R.id.avatar_iv);
				holder.addFriend = (Button) convertView
						.findViewById(R.id.accept_btn);
				holder.request_time = (TextView) convertView
						.findViewById(R.id.request_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RequestAcceptGroupEntity requset = _requset.get(position);
			holder.userName.setText(requset.from_cust_name);
			holder.contentTv.setText(requset.content);
			// msg_time holds seconds, and multiplying by 1000 gives the milliseconds Date expects;
			// for example, "90" becomes 90000 ms.
			if (!TextUtils.isEmpty(requset.msg_time)) {
				holder.request_time.setText(QyxDateUtils
						.generateDateTimeString(new Date(Long
								.valueOf(requset.msg_time) * 1000)));
			}
			String imageUrl = APIConfiguration.getAvatarUrlNormal(
					String.valueOf(requset.from_cust_id), 1);
			holder.userIcon.SetUrl(imageUrl);
			// Tapping the avatar opens the requester's profile by cust_id.
			holder.userIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("cust_id", requset.from_cust_id + "");
					intent.setClass(TalkApplyJoinGroupListActivity.this.getApplicationContext(), UserDetailActivity.class);
					TalkApplyJoinGroupListActivity.this.startActivity(intent);
				}
			});
			holder.addFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loading.setVisibility(View.VISIBLE);
					// Remembers which row to update once the accept reply arrives.
					index = position;
					// The 1 is passed as the accept argument, and chat_id is the group id read
					// from the intent's group_id extra.
					acceptJoin(requset.notice_id + "", chat_id + "", 1,
							requset.msg_no, requset.msg_type);
				}
			});
			return convertView;
		}
	}

	private void acceptJoin(String notice_id, final String chat_id, int accept, final String msg_no, final int msg_type) {
		GroupMangerHandler.acceptJoinGroup(1, notice_id, accept, "", "", "",
				new GroupMangerHandler.IAcceptJoinGroupListener() {

					@Override
					public void onAcceptJoinGroupResult(int status, String msg) {
						// Any server message is shown as a toast whether or not the accept
						// succeeded.
						if (!TextUtils.isEmpty(msg)) {
							QYXApplication.showToast(msg);
						}
						if (status == 0) {
							Message message = myHandler.obtainMessage();
							message.what = 1;
							myHandler.sendMessage(message);
							// Resets the group's stored new-member count to 0; chat_id must be
							// numeric for Long.valueOf.
							mGroupTalkDbManager.updateGroupNewMemberCount(
									Long.valueOf(chat_id), 0);
							// The handled request's system message is removed and the list
							// rebuilt, so the accepted row drops out of the adapter.
							systemMsgManager.deleteSystemMsgByMsg(msg_no, msg_type);
							getApply();
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		// Unregisters from the application's activity list that onCreate added it to.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
