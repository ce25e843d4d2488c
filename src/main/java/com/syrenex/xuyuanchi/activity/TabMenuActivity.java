/*
 * Main screen with four tabs. The session list and the discover layout are plain views switched by
 * visibility. The contacts and me fragments are added on their first show, then only hidden and
 * shown. Tab badges are fed by the session sum in loadTalkMsg, by counts stored in
 * QYXApplication.config, by the broadcast receiver and by fragments through updateTabMsg. The
 * screen shares state through the static flags IS_REFRESH_TOP_MSG and IS_GET_ALL_FRIENDS, which
 * mark data as stale until the next resume, and through the current page held in ShareData.
 */
package com.syrenex.xuyuanchi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.dynamic.DynamicActivity;
import com.syrenex.xuyuanchi.activity.nearby.NearByPeopelActivity;
import com.syrenex.xuyuanchi.callback.FragmentCallBack;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.configuration.ShareData;
import com.syrenex.xuyuanchi.fragment.ContactsFragment;
import com.syrenex.xuyuanchi.fragment.MyFragment;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;
import com.syrenex.xuyuanchi.invokeitems.friends.GetFriends;
import com.syrenex.xuyuanchi.utilities.QyxDateUtils;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 主界面: the message sessions, contacts, discover (dynamics, nearby) and me tabs, with the unread
 * counts the fragments and the push receiver give.
 */
public class TabMenuActivity extends FragmentActivity implements FragmentCallBack {

	private ListView mTalkListView;
	private View mDiscoverLayout;
	private TextView mTitleTextView;
	private TextView mMsgCountTextView;
	private TextView mContactsCountTextView;
	private TextView mDiscoverCountTextView;
	private TalkMsgAdapter mTalkMsgAdapter;
	private TopListMsgManager mTopListMsgManager = new TopListMsgManager();
	/**
	 * Null until the first switch to its tab; after that it is kept and only hidden or shown.
	 */
	private ContactsFragment mContactsFragment;
	private MyFragment mMyFragment;
	/**
	 * Null until showTab runs at the end of onCreate. onResume reads it to set the talk page
	 * marker again.
	 */
	private TABTYPE mCurTab;
	private TabBroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_menu);
		// Registered so that ClearAllActivity can finish this screen; onDestroy removes it again.
		QYXApplication.getInstance().addActivity(this);
		mTalkListView = (ListView) findViewById(R.id.talk_msg_listview);
		mDiscoverLayout = findViewById(R.id.discover_layout);
		mTitleTextView = (TextView) findViewById(R.id.title_textview);
		mMsgCountTextView = (TextView) findViewById(R.id.tab_msg_count);
		mContactsCountTextView = (TextView) findViewById(R.id.tab_contacts_count);
		mDiscoverCountTextView = (TextView) findViewById(R.id.tab_discover_count);
		mTalkMsgAdapter = new TalkMsgAdapter();
		mTalkListView.setAdapter(mTalkMsgAdapter);
		mTalkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter's current list, so the session opened is the one
				// in the clicked row.
				QyxTopMsg topMsg = (QyxTopMsg) parent.getAdapter().getItem(position);
				Intent intent = new Intent(TabMenuActivity.this, ChatActivity.class);
				Bundle bu = new Bundle();
				bu.putParcelable("session", topMsg.sessionModel);
				bu.putString("stranger_name", topMsg.chat_name);
				bu.putInt("unread_msg_count", topMsg.msg_count);
				intent.putExtras(bu);
				startActivity(intent);
			}
		});
		findViewById(R.id.dynamic_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The discover badge is hidden before the dynamics open; the count stored in
				// config is not changed here.
				updateTabMsg(TABTYPE.TAB_APP, REMINDTYPE.TAB_REMIND_NEW_DISCOVER, 0);
				startActivity(new Intent(TabMenuActivity.this, DynamicActivity.class));
			}
		});
		findViewById(R.id.nearby_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TabMenuActivity.this, NearByPeopelActivity.class));
			}
		});
		findViewById(R.id.tab_msg_layout).setOnClickListener(new TabClick(TABTYPE.TAB_TALK_MSG));
		findViewById(R.id.tab_contacts_layout).setOnClickListener(new TabClick(TABTYPE.TAB_CONTACTS));
		findViewById(R.id.tab_discover_layout).setOnClickListener(new TabClick(TABTYPE.TAB_APP));
		findViewById(R.id.tab_me_layout).setOnClickListener(new TabClick(TABTYPE.TAB_ME));

		// The receiver is registered from onCreate until onDestroy, not only while resumed, so
		// badges keep updating while other screens are on top.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.MSG_ACTION);
		filter.addAction(BroadcastAction.ACTION_CLEAR_MSG_COUNT);
		filter.addAction(BroadcastAction.TAKEING_MSG_TOP_MSG);
		filter.addAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
		filter.addAction(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
		filter.addAction(BroadcastAction.ACTION_FRIENDS_REQUEST);
		mReceiver = new TabBroadcastReceiver();
		registerReceiver(mReceiver, filter);

		// These calls come after the views and adapter are set up, because loadTalkMsg and
		// updateTabMsg write into them.
		loadTalkMsg();
		updateTabMsg(TABTYPE.TAB_APP, REMINDTYPE.TAB_REMIND_NEW_DISCOVER,
				QYXApplication.config.getDynamicUnreadMsgCount());
		updateTabMsg(TABTYPE.TAB_CONTACTS, REMINDTYPE.TAB_REMIND_NEW_MSG, QYXApplication.config.getIsNewFriend());
		// Besides showing the talk tab, this sets mCurTab and marks the current page as PAGE_TALK.
		showTab(TABTYPE.TAB_TALK_MSG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShareData.IS_TAB_PAGE = true;
		// Only the talk tab counts as the talk page; on the other tabs, showTab has already set
		// PAGE_NULL.
		if (mCurTab == TABTYPE.TAB_TALK_MSG) {
			ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_TALK);
		}
		// The receiver sets this flag when a message arrives, so the sessions are reloaded on
		// return rather than on every resume.
		if (QYXApplication.IS_REFRESH_TOP_MSG) {
			loadTalkMsg();
		}
		if (QYXApplication.IS_GET_ALL_FRIENDS) {
			getAllFriends();
		}
	}

	/**
	 * Stores the friends the server lists, when the list is flagged stale (first start, a logout,
	 * an accepted request), and tells the contacts tab.
	 */
	private void getAllFriends() {
		// The flag is cleared before the request, so a resume while the request is running does
		// not start another one. The failure branch sets it again, so the next resume retries.
		QYXApplication.IS_GET_ALL_FRIENDS = false;
		HttpRequestHandle.onBaseRequest(new GetFriends(), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object data, boolean isCache, String msg) {
				// A null result and a non-zero status are both treated as failure.
				if (data != null && ((GetFriends) data).getOutput().status == 0) {
					FriendDB.updateFriends(((GetFriends) data).getOutput().friends);
					sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_FRIEND));
				} else {
					QYXApplication.IS_GET_ALL_FRIENDS = true;
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		ShareData.IS_TAB_PAGE = false;
		// The marker is cleared only while it still says PAGE_TALK; any other page value is left
		// alone.
		if (ShareData.getInstance().getCurPage() == QYXApplication.PAGE.PAGE_TALK) {
			ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Reloads the sessions; the message tab's count is then the sum of their unread counts.
	 */
	private void loadTalkMsg() {
		// The flag is cleared before the query, so a message broadcast that arrives after this
		// reload sets it again.
		QYXApplication.IS_REFRESH_TOP_MSG = false;
		ArrayList<QyxTopMsg> list = mTopListMsgManager.queryChat();
		mTalkMsgAdapter.setData(list);
		// Example: sessions with 2, 0 and 5 unread give a badge of 7. The same sum is also stored
		// in config.
		int count = 0;
		for (QyxTopMsg topMsg : list) {
			count += topMsg.msg_count;
		}
		QYXApplication.config.setUnreadChatMsgCount(count);
		updateTabMsg(TABTYPE.TAB_TALK_MSG, REMINDTYPE.TAB_REMIND_NEW_MSG, count);
	}

	private void showTab(TABTYPE tab) {
		mCurTab = tab;
		mTalkListView.setVisibility(tab == TABTYPE.TAB_TALK_MSG ? View.VISIBLE : View.GONE);
		mDiscoverLayout.setVisibility(tab == TABTYPE.TAB_APP ? View.VISIBLE : View.GONE);
		// The title is visible only on the talk and discover tabs. Every other tab gets the
		// main_msg text, but the view is hidden for those tabs.
		mTitleTextView.setVisibility(tab == TABTYPE.TAB_TALK_MSG || tab == TABTYPE.TAB_APP ? View.VISIBLE : View.GONE);
		mTitleTextView.setText(tab == TABTYPE.TAB_APP ? R.string.main_discover : R.string.main_msg);
		ShareData.getInstance().setCurPage(tab == TABTYPE.TAB_TALK_MSG ? QYXApplication.PAGE.PAGE_TALK
				: QYXApplication.PAGE.PAGE_NULL);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Both fragments are hidden first and at most one is shown again, so only the chosen tab's
		// fragment is visible. The talk and discover tabs leave both hidden.
		if (mContactsFragment != null) {
			transaction.hide(mContactsFragment);
		}
		if (mMyFragment != null) {
			transaction.hide(mMyFragment);
		}
		if (tab == TABTYPE.TAB_CONTACTS) {
			// A new fragment is built on each call but added only when none exists yet.
			mContactsFragment = (ContactsFragment) showFragment(transaction, mContactsFragment, new ContactsFragment());
		} else if (tab == TABTYPE.TAB_ME) {
			mMyFragment = (MyFragment) showFragment(transaction, mMyFragment, new MyFragment());
		}
		transaction.commit();
	}

	/**
	 * On first use, adds created and returns it for the caller to keep. Later calls show the
	 * existing fragment and ignore created.
	 */
	private Fragment showFragment(FragmentTransaction transaction, Fragment fragment, Fragment created) {
		if (fragment == null) {
			transaction.add(R.id.fragment_container, created);
			return created;
		}
		transaction.show(fragment);
		return fragment;
	}

	@Override
	public void updateTabMsg(TABTYPE tabtype, REMINDTYPE type, int msgCount) {
		TextView countTextView;
		if (tabtype == TABTYPE.TAB_TALK_MSG) {
			countTextView = mMsgCountTextView;
		} else if (tabtype == TABTYPE.TAB_CONTACTS) {
			countTextView = mContactsCountTextView;
		} else if (tabtype == TABTYPE.TAB_APP) {
			countTextView = mDiscoverCountTextView;
		} else {
			return;
		}
		// A count of 0 or less hides the badge. For example, 42 shows "42" and 150 shows "99+".
		countTextView.setVisibility(msgCount > 0 ? View.VISIBLE : View.GONE);
		countTextView.setText(msgCount > 99 ? "99+" : msgCount + "");
	}

	private class TabClick implements View.OnClickListener {
		private final TABTYPE mTab;

		TabClick(TABTYPE tab) {
			mTab = tab;
		}

		@Override
		public void onClick(View v) {
			showTab(mTab);
		}
	}

	private class TabBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastAction.MSG_ACTION.equals(action)) {
				// The broadcast's "count" extra becomes the talk badge directly. The session list
				// is only marked stale, and it is reloaded on the next resume.
				updateTabMsg(TABTYPE.TAB_TALK_MSG, REMINDTYPE.TAB_REMIND_NEW_MSG, intent.getIntExtra("count", 0));
				QYXApplication.IS_REFRESH_TOP_MSG = true;
			} else if (BroadcastAction.ACTION_CLEAR_MSG_COUNT.equals(action)) {
				updateTabMsg(TABTYPE.TAB_TALK_MSG, REMINDTYPE.TAB_REMIND_NEW_MSG, 0);
			} else if (BroadcastAction.ACTION_FRIENDS_REQUEST.equals(action)) {
				// the new friends (requests, acceptances) not yet seen, on the tab and in the contacts
				int count = QYXApplication.config.getIsNewFriend() + intent.getIntExtra("count", 0);
				// The broadcast's count is added to the stored one; for example, 1 stored plus 2
				// gives 3. The total is stored, shown on the contacts tab and sent on as a string
				// extra.
				QYXApplication.config.setIsNewFriend(count);
				updateTabMsg(TABTYPE.TAB_CONTACTS, REMINDTYPE.TAB_REMIND_NEW_MSG, count);
				sendBroadcast(new Intent(BroadcastAction.SHOW_NEW_FRIENDS_ACTION).putExtra("count", count + ""));
			} else if (BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION.equals(action)) {
				updateTabMsg(TABTYPE.TAB_APP, REMINDTYPE.TAB_REMIND_NEW_DISCOVER,
						QYXApplication.config.getDynamicUnreadMsgCount());
			} else {
				// The remaining registered actions, TAKEING_MSG_TOP_MSG and CLEAR_TALK_MSG_ACTION,
				// reload the sessions immediately.
				loadTalkMsg();
			}
		}
	}

	/**
	 * The sessions, newest first as the database gives them: name, last message, time and unread
	 * count.
	 */
	private class TalkMsgAdapter extends BaseAdapter {
		private ArrayList<QyxTopMsg> mList = new ArrayList<QyxTopMsg>();

		void setData(ArrayList<QyxTopMsg> list) {
			// The given list is kept as is; getItem and the row click read from it.
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered. Every field is set below,
			// so a reused row shows no data from its previous session.
			if (convertView == null) {
				convertView = LayoutInflater.from(TabMenuActivity.this).inflate(R.layout.talk_msg_item_layout, parent,
						false);
			}
			// The time below is multiplied by 1000 because Date takes milliseconds, so msg_time
			// holds seconds.
			QyxTopMsg topMsg = mList.get(position);
			((RoundImageView) convertView.findViewById(R.id.avatar)).SetUrl(APIConfiguration.getAvatarUrlNormal(
					topMsg.sessionModel.getSessionId() + "", topMsg.sessionModel.getSessionType()));
			((TextView) convertView.findViewById(R.id.name_tv)).setText(topMsg.chat_name);
			((TextView) convertView.findViewById(R.id.content_tv)).setText(topMsg.content);
			((TextView) convertView.findViewById(R.id.time_tv)).setText(QyxDateUtils.generateDateTimeString(new Date(
					topMsg.msg_time * 1000)));
			TextView count = (TextView) convertView.findViewById(R.id.count_tv);
			// The row badge shows the exact count, without the "99+" cap used on the tabs.
			count.setVisibility(topMsg.msg_count > 0 ? View.VISIBLE : View.GONE);
			count.setText(topMsg.msg_count + "");
			return convertView;
		}
	}
}
