/*
 * Lists the groups the user belongs to and opens one, either as a chat or as the target of a
 * forwarded message. onCreate reads an optional forwardMsg parcelable, shows loading and requests
 * the groups. The reply fills MyGroupsadapter, while myHandler hides loading with message 0 and
 * swaps the list for the empty-state text with message 1. Tapping a group requests its details
 * without a listener. If forwardMsg has type 32, its packet id goes to mRedHandler.sendRed before
 * the session opens; otherwise the session opens at once. startTalk hands the session back with
 * RESULT_OK when forwarding, or starts ChatActivity when not.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.red.RedHandler;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.chatbean.MsgRedModel;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;

public class MyGroupsActivity extends BaseActivity {
	public ArrayList<GroupTalkEntity> groups;
	private GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
	private MyGroupsadapter adapter;
	/**
	 * Stays null without a "forwardMsg" extra, and its presence decides whether startTalk returns
	 * a result or opens a chat.
	 */
	private BaseContentModel forwardMsg;
	private ListView my_groups_list;
	private TextView no_group_tv;
	private View loading;
    //红包工具类
    private RedHandler mRedHandler = new RedHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		Bundle bu = getIntent().getExtras();
		if (bu != null && bu.getParcelable("forwardMsg") != null) {
			forwardMsg = bu.getParcelable("forwardMsg");
		}
		initView();
		initListener();
		backListener();
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(getResources()
				.getString(R.string.my_groups));
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources()
				.getString(R.string.create_group));
		// The right title button, wired in initListener, opens AddGroupMemberActivity.
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		my_groups_list = (ListView) findViewById(R.id.listview);
		no_group_tv = (TextView) findViewById(R.id.no_data_tv);
		no_group_tv.setText(R.string.not_join_any_group);
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyGroupsActivity.this,
								AddGroupMemberActivity.class);
						startActivity(intent);
					}
				});
		my_groups_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GroupTalkEntity gt = ((GroupTalkEntity) arg0.getAdapter()
						.getItem(arg2));
				if (gt != null) {
					getGroupDetailInfo("" + gt.group_id);
					if (forwardMsg != null
							&& forwardMsg.getType() == 32) {
						sendRed(""+gt.group_id,gt.group_name,gt.org_type_id);
					}else{
						startTalk(""+gt.group_id,gt.group_name,gt.org_type_id);
					}
				}
			}
		});
	}

    //发红包-群&User
    private void sendRed(final String chatid,final String chat_name,final int org_type_id) {
		loading.setVisibility(View.VISIBLE);
        String red_packet_id = "";
        MsgRedModel msgRedModel = (MsgRedModel) forwardMsg;
        if(msgRedModel!=null){
            red_packet_id = msgRedModel.getPacketsid();
        }
        // On status 0 the group session opens. Otherwise a non-empty reason is toasted and this
        // page stays open for another choice.
        mRedHandler.sendRed(red_packet_id, chatid, 2, new RedHandler.ISendRedResult() {

            @Override
            public void onSendResult(int status, String reason) {
				loading.setVisibility(View.GONE);
                if (status == 0) {
					startTalk(chatid,chat_name,org_type_id);
                } else if (!TextUtils.isEmpty(reason)) {
                    QYXApplication.showToast(reason);
                }
            }
        });
    }
	
	/**
	 * The third parameter receives the group's org_type_id as the session operation type. chatId
	 * must parse as a long, and finish runs on both paths.
	 */
	private void startTalk(String chatId,String chat_name,int operationType){
		Bundle bu = new Bundle();
		SessionModel sessionModel = new SessionModel();
		sessionModel.setSessionId(Long.valueOf(chatId));
		//群
		sessionModel.setSessionType(2);
		sessionModel.setOperationType(operationType);
		bu.putParcelable("session", sessionModel);
		bu.putString("stranger_name", chat_name);
		Intent intent = new Intent();
		intent.putExtras(bu);
		if (forwardMsg != null) {
			// The caller gets the session and "stranger_name" in the result intent.
			setResult(RESULT_OK, intent);
		} else {
			intent.setClass(this, ChatActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Set only on the direct-chat path, not when forwarding.
			QYXApplication.IS_REFRESH_TOP_MSG = true;
		}
		finish();
	}

	/**
	 * Message 0 is always posted first. An empty list posts 1 but still installs the adapter. A
	 * failed status or a null list hides the list directly from the callback, bypassing the
	 * handler.
	 */
	private void getData() {
		groupMangerHandler.getMyGroups(new GroupMangerHandler.IGetMyGroupsListener() {
			@Override
			public void onGetMyGroupsResult(int status, String msg,
					ArrayList<GroupTalkEntity> groups) {
				myHandler.sendEmptyMessage(0);
				if (status == 0 && groups != null) {
					if (groups.size() < 1) {
						// 无群组
						myHandler.sendEmptyMessage(1);
					}
					// The first reply creates and attaches the adapter, and later replies swap its
					// list through setData.
					if (adapter == null) {
						adapter = new MyGroupsadapter(MyGroupsActivity.this,
								groups);
						my_groups_list.setAdapter(adapter);
					} else {
						adapter.setData(groups);
					}
				}else{
					my_groups_list.setVisibility(View.GONE);
					no_group_tv.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Built with a Callback, so messages run on the looper of the thread creating the activity.
	 */
	public Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			} else if (msg.what == 1) {
				if (no_group_tv != null) {
					no_group_tv.setVisibility(View.VISIBLE);
				}
				if (my_groups_list != null) {
					my_groups_list.setVisibility(View.GONE);
				}
			}
			return false;
		}
	});

	/**
	 * Keeps the list reference it receives. setData replaces it, and addData appends into that
	 * same list before refreshing.
	 */
	class MyGroupsadapter extends BaseAdapter {
		private ArrayList<GroupTalkEntity> groups;
		LayoutInflater inflater;

		public MyGroupsadapter(Context mContext,
				ArrayList<GroupTalkEntity> _groups) {
			groups = _groups;
			inflater = LayoutInflater.from(mContext);
		}

		public void addData(ArrayList<GroupTalkEntity> _groups) {
			groups.addAll(_groups);
			notifyDataSetChanged();
		}

		public void setData(ArrayList<GroupTalkEntity> _groups) {
			groups = _groups;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return groups == null ? 0 : groups.size();
		}

		@Override
		public Object getItem(int arg0) {
			return groups == null ? 0 : groups.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return groups == null ? 0 : arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyGroupsViewHolder holder;
			// Safe to index because getCount returns 0 when groups is null, so getView is not
			// called then.
			GroupTalkEntity gt = groups.get(position);
			if (convertView == null) {
				holder = new MyGroupsViewHolder();
				convertView = inflater.inflate(R.layout.my_groups_list_item,
						parent, false);
				holder.iv = (RoundImageView) convertView
						.findViewById(R.id.my_groups_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.my_groups_name);
				holder.funds_group_tv = (TextView)convertView.findViewById(R.id.funds_group_tv);
				// The holder is stored as the row's tag, so recycled rows skip the findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (MyGroupsViewHolder) convertView.getTag();
			}
			holder.name.setText(gt.group_name);
			// The else branch matters for recycled rows: a row reused from an org_type_id 3 group
			// would otherwise keep showing funds_group_tv.
			if(gt.org_type_id == 3){
				holder.funds_group_tv.setVisibility(View.VISIBLE);
			}else{
				holder.funds_group_tv.setVisibility(View.GONE);
			}
			holder.iv.SetUrl(APIConfiguration
					.getAvatarUrlNormal(gt.group_id + "",
							2));
			return convertView;
		}

		class MyGroupsViewHolder {
			private RoundImageView iv;
			private TextView name;
			private TextView funds_group_tv;
		}
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * The listener is null, so the request's reply is not used here and the tap handling continues
	 * at once.
	 */
	private void getGroupDetailInfo(String chatId) {
		groupMangerHandler.getNewGroup(chatId, null);
	}
}
