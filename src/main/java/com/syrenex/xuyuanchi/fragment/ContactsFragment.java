/*
 * Contacts tab that lists the user's friends grouped by the first letter of their pinyin name,
 * with a live name filter, rows that open new friend requests and groups, and a popup menu in the
 * title bar. refresh reads friends from FriendDB and posts message 0 to myHandler. The handler
 * then runs initData, which turns the friends into sorted SortModel rows for mSortAdapter, and
 * writes the total count. onResume loads the list on first show, updates the request badge and
 * registers a broadcast receiver that reloads or redraws when friends change; onDestroy
 * unregisters it. Typing in the search box hides the grouped list and shows matching friends in a
 * separate list.
 */
package com.syrenex.xuyuanchi.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.weight.view.MyListView;
import com.pelvalor.android.weight.view.sortlistview.CharacterParser;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.contacts.NewFriendsActivity;
import com.syrenex.xuyuanchi.activity.contacts.PinyinComparator;
import com.syrenex.xuyuanchi.activity.contacts.SearchFriendsActivity;
import com.syrenex.xuyuanchi.activity.contacts.SortModel;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.activity.group.ChooseCreateGroupTypeActivity;
import com.syrenex.xuyuanchi.activity.group.MyGroupsActivity;
import com.syrenex.xuyuanchi.activity.group.SearchGroupsActivity;
import com.syrenex.xuyuanchi.adapter.SortAdapter;
import com.syrenex.xuyuanchi.adapter.UserListAdatper;
import com.syrenex.xuyuanchi.callback.FragmentCallBack;
import com.syrenex.xuyuanchi.callback.IPopupWindowListener;
import com.syrenex.xuyuanchi.entities.PopupEntity;
import com.syrenex.xuyuanchi.views.MyPopupWindow;
import com.syrenex.xuyuanchi.zxing.CaptureActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactsFragment extends Fragment{
	
	/**
	 * Inflated once and kept across onCreateView calls, so every other view field is bound only
	 * once per fragment instance.
	 */
	private View view;
	private TextView total_contacts;
	private EditText search_edittext;
	private MyListView user_listview;
	private ListView search_result_listview;
	private TextView noDataText;
	private TextView unreadRequestCountText;
	

	private LinearLayout new_friends_layout;
	

	/**
	 * Null until the first refresh; onResume and refresh treat null as not loaded yet, and
	 * searchTextInUsers iterates it directly.
	 */
	private ArrayList<FriendEntity> friends;
	private UserListAdatper adapter;
	private MyPopupWindow myPopupWindow;
	
	/**
	 * Set in onAttach from the host activity and used to clear the contacts tab reminder when new
	 * friend requests are opened.
	 */
	private FragmentCallBack mFragmentCallBack;
	/**
	 * Becomes non-null once registered in onResume, which keeps the receiver from being registered
	 * twice.
	 */
	private showMsgBroadcastReceiver msgBroadcastReceiver=null;
	
	private RelativeLayout my_groups_layout;
	
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    
    /**
     * Rebuilt from friends on every initData call and handed to mSortAdapter.
     */
    private List<SortModel> SourceDateList;
    
    private SortAdapter mSortAdapter;
    
    private ScrollView scroll_view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A View can have only one parent, so a cached view is detached from its old container
		// before being returned; adding it again while still attached throws
		// IllegalStateException.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_contacts_layout, container, false);
			initView();
			initLisenter();
		}else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
	
	
	private void initView()
	{
	    characterParser = CharacterParser.getInstance();
	    
	    pinyinComparator = new PinyinComparator();
	    
		total_contacts=(TextView) view.findViewById(R.id.total_contacts_tv);
		scroll_view=(ScrollView) view.findViewById(R.id.scroll_view);
		
		//标题栏
		((TextView) view.findViewById(R.id.title_textview)).setText(getResources().getString(R.string.main_contacts));
		view.findViewById(R.id.back_layout).setVisibility(View.GONE);
		view.findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
		
		search_edittext=(EditText) view.findViewById(R.id.search_edittext);
		user_listview=(MyListView) view.findViewById(R.id.user_listview);
		search_result_listview=(ListView) view.findViewById(R.id.search_result_listview);
		noDataText=(TextView) view.findViewById(R.id.no_data_text);
		
		//新的朋友
		unreadRequestCountText=(TextView) view.findViewById(R.id.unread_request_count);
		new_friends_layout=(LinearLayout) view.findViewById(R.id.new_friends_layout);
		//我的群组
		my_groups_layout=(RelativeLayout) view.findViewById(R.id.my_groups_layout);
		
		// The listener maps the numbers 1 to 4 to the group type chooser, friend search, group
		// search and QR capture screens; any other value does nothing.
		myPopupWindow=new MyPopupWindow(getActivity(), getPopData(), new IPopupWindowListener() {
			@Override
			public void itemClick(int position) {
				if(position==1)
				{
					Intent intent= new Intent(getActivity(),ChooseCreateGroupTypeActivity.class);
					startActivity(intent);
				}
				else if (position==2) 
				{
					Intent intent= new Intent(getActivity(),SearchFriendsActivity.class);
					startActivity(intent);
				}
				else if (position==3)
				{
					Intent intent= new Intent(getActivity(),SearchGroupsActivity.class);
					startActivity(intent);
				}
				else if (position==4) {
					Intent intent= new Intent(getActivity(),CaptureActivity.class);
					startActivity(intent);
				}
			}
		});
		// Starts empty so the list can be shown at once; initData replaces the data once friends
		// are loaded.
		mSortAdapter = new SortAdapter(getActivity(), new ArrayList<SortModel>());
		user_listview.setAdapter(mSortAdapter);
	}
	
	/**
	 * Entries appear in this order. The third argument of each entry (1, 2, 3, 4) uses the same
	 * numbers that itemClick compares position against.
	 */
	private ArrayList<PopupEntity> getPopData()
	{
		ArrayList<PopupEntity> list= new ArrayList<PopupEntity>();
		
		PopupEntity p1= new PopupEntity(R.drawable.icon_start_chat, R.string.start_group, 1);
		PopupEntity p2= new PopupEntity(R.drawable.icon_add_friends, R.string.add_friends, 2);
		PopupEntity p3= new PopupEntity(R.drawable.icon_sweep_white, R.string.sweep, 4);
		PopupEntity p4= new PopupEntity(R.drawable.icon_start_chat, R.string.search, 3);
		
		
		list.add(p1);
		list.add(p2);
		list.add(p4);
		list.add(p3);
		return list;
	}
	
	private void initLisenter()
	{
		// The popup is shown anchored to the tapped title bar view; the null check covers a click
		// before initView has built it.
		view.findViewById(R.id.title_right_iv_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(myPopupWindow!=null)
				{
					myPopupWindow.show(v);
				}
			}
		});
		
		// Opening the request list clears the contacts tab reminder through the host callback,
		// hides the badge at once and sets the global QYXApplication.IS_GET_ALL_FRIENDS flag.
		new_friends_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewFriendsActivity.class);
				getActivity().startActivity(intent);
				//更新提示
				mFragmentCallBack.updateTabMsg(FragmentCallBack.TABTYPE.TAB_CONTACTS, FragmentCallBack.REMINDTYPE.TAB_REMIND_NEW_MSG, 0);
				unreadRequestCountText.setVisibility(View.GONE);
				
				QYXApplication.IS_GET_ALL_FRIENDS=true;
			}
		});
		
		my_groups_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyGroupsActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		user_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows of the grouped list are SortModel objects; only one carrying a FriendEntity
				// opens the detail screen, which receives its cust_id under the "cust_id" extra.
				SortModel sortModel=(SortModel) parent.getAdapter().getItem(position);
				if(sortModel!=null&&sortModel.getmFriendEntity()!=null)
				{
					Intent intent=new Intent();
					intent.setClass(getActivity(),UserDetailActivity.class);
					intent.putExtra("cust_id", sortModel.getmFriendEntity().cust_id);
					startActivity(intent);
				}
			}
		});
		
		
		search_result_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The search list's adapter is built from FriendEntity objects in
				// searchTextInUsers, so items are cast directly.
				FriendEntity entity = (FriendEntity) parent.getAdapter()
						.getItem(position);
				Intent intent = new Intent();
				if (entity != null) {
					intent.setClass(getActivity(), UserDetailActivity.class);
					intent.putExtra("cust_id", entity.cust_id);
					startActivity(intent);
				}
			}
		});
		
		// Filtering runs on every character change, not only when editing finishes.
		search_edittext.addTextChangedListener(new TextWatcher() {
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
	
	/**
	 *  根据关键字搜索好友
	 */
	private void searchTextInUsers(CharSequence s)
	{
		// A non-empty query swaps the grouped ScrollView for either the result list or the no-data
		// text; clearing the box restores the ScrollView and hides both.
		if(s!=null&&s.length()>0)
		{
			scroll_view.setVisibility(View.GONE);
			if (TextUtils.isEmpty(s)) {
				noDataText.setVisibility(View.GONE);
				return;
			}
			String q = s.toString();
			ArrayList<FriendEntity> tempFirends = new ArrayList<FriendEntity>();
			// Matching is a case-insensitive substring test on nick_name in the default locale, so
			// the query "Li" matches nick names "Lily" and "ali". Each hit is read again from
			// FriendDB by cust_id instead of reusing the entity in memory.
			for (FriendEntity obj : friends) {
				String charIndex = obj.nick_name;
				if (obj.nick_name.toLowerCase(Locale.getDefault()).contains(
						q.toLowerCase(Locale.getDefault())) || charIndex.contains(q.toLowerCase(Locale.getDefault()))) {
					tempFirends.add(FriendDB.getFriend(obj.cust_id));
				}
				
			}
			if (tempFirends.size() > 0) {
				noDataText.setVisibility(View.GONE);
				search_result_listview.setVisibility(View.VISIBLE);
				// A fresh adapter is built from the matches on each keystroke.
				adapter = new UserListAdatper(getActivity(), tempFirends);
				search_result_listview.setAdapter(null);
				search_result_listview.setAdapter(adapter);
			} else {
				search_result_listview.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			search_result_listview.setVisibility(View.GONE);
			scroll_view.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
		}
	}
	/**
	 * Created without an explicit Looper, so messages run on the thread that constructed the
	 * fragment. Message 0 rebuilds the sorted list and formats the friend count into the
	 * total_contacts string. Returning false lets the Handler's own handleMessage run afterwards.
	 */
	private Handler myHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==0)
			{
				//更新显示UI
				initData();
				if(friends!=null)
				{
					total_contacts.setText(MessageFormat.format(getResources().getString(R.string.total_contacts), friends.size()));
				}
			}
			return false;
		}
	});
	/**
	 * 重新刷新好友
	 */
	private void refresh(boolean is_refresh)
	{
		// Passing true forces a reload from FriendDB; false reloads only when nothing is loaded
		// yet. The UI update is queued on myHandler, so it runs after the current call returns.
		if(is_refresh||friends==null)
		{
			friends=null;
			friends=FriendDB.getFriends();
			myHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 显示新朋友的未读数
	 */
	private void SetNewFriends()
	{
		// The stored count drives the badge: 5 shows "5", 150 shows "99+", and 0 or less hides it.
		int count=QYXApplication.config.getIsNewFriend();
		if(count>0)
		{
			if(count<=99)
			{
				unreadRequestCountText.setText(count+"");
			}
			else {
				unreadRequestCountText.setText("99+");
			}
			unreadRequestCountText.setVisibility(View.VISIBLE);
		}
		else
			unreadRequestCountText.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		//新朋友的显示
		SetNewFriends();
		// When friends are already loaded, returning to the tab keeps the previous list; the
		// broadcast receiver triggers reloads instead.
		if (friends==null) {
			refresh(false);
		}
		if (msgBroadcastReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction(BroadcastAction.SHOW_NEW_FRIENDS_ACTION);
			intentFilter.addAction(BroadcastAction.DELETE_FRIEND_ACTION);
			intentFilter.addAction(BroadcastAction.ADD_FRIEND_ACTION);
			intentFilter.addAction(BroadcastAction.ACTION_REFRESH_FRIEND);
			intentFilter.addAction(BroadcastAction.ACTION_REFRESH_ORG);
			intentFilter.addAction(BroadcastAction.ACTION_REFRESH_AVATAR);
			intentFilter
					.addAction(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);

			msgBroadcastReceiver = new showMsgBroadcastReceiver();
			getActivity().registerReceiver(msgBroadcastReceiver,
					intentFilter);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement FragmentCallBack, otherwise this cast throws
		// ClassCastException when the fragment attaches.
		mFragmentCallBack = (FragmentCallBack) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters through the same activity that registered the receiver in onResume.
		if (msgBroadcastReceiver != null) {
			getActivity().unregisterReceiver(msgBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Deleting, adding or refreshing a friend, or a name refresh, reloads the whole list from
	 * FriendDB. A new friends broadcast shows its "count" string extra on the badge as it is. An
	 * avatar refresh only redraws the existing rows without reloading.
	 */
	public class showMsgBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BroadcastAction.DELETE_FRIEND_ACTION)) {
				refresh(true);
			} else if (intent.getAction().equals(
					BroadcastAction.ADD_FRIEND_ACTION)) {
				refresh(true);
			}
			else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_FRIEND)) {
				refresh(true);
			} 
			else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_FRIEND_NAME)) {
				refresh(true);
			}
			else if (intent.getAction().equals(
					BroadcastAction.SHOW_NEW_FRIENDS_ACTION)) {
				if (unreadRequestCountText != null) {
					unreadRequestCountText.setVisibility(View.VISIBLE);
					unreadRequestCountText.setText(intent.getStringExtra("count"));
				}
			}
			else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_AVATAR)) {
				if(mSortAdapter!=null)
				{
					mSortAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	
	  /**
     * 为ListView填充数据
     */
    private void initData()
    {
    	// Builds one SortModel per friend, keyed by the pinyin of the remark name when it is set,
    	// otherwise by the pinyin of the nick name.
    	SourceDateList=new ArrayList<SortModel>();
    	for (int i = 0, length = friends.size(); i < length; i++) {
    		SortModel sortModel=new SortModel();
    		String pinyin="";
    		// 汉字转换成拼音
    		if(!TextUtils.isEmpty(friends.get(i).remarks_name))
    			pinyin = characterParser.getSelling(friends.get(i).remarks_name);
    		else
    			pinyin = characterParser.getSelling(friends.get(i).nick_name);
			String sortString = "";
			// Only the first pinyin character counts: pinyin "zhang" gives "Z", pinyin starting
			// with "8" gives "8", and an empty or non-alphanumeric start puts the friend under
			// "#".
			if(!TextUtils.isEmpty(pinyin))
				sortString=pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
			// 正则表达式，判断首字母是否是英文字母或数字
			if (sortString.matches("[A-Z]|[0-9]"))
				sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
			else
				sortModel.setSortLetters("#");
			if(sortModel!=null&&friends!=null)
			{
				sortModel.setmFriendEntity(friends.get(i));
				SourceDateList.add(sortModel);
			}
		}

    	// 根据a-z进行排序源数据
    	Collections.sort(SourceDateList, pinyinComparator);
    	// The sorted list replaces the adapter's data; the total count is written by myHandler
    	// after this returns.
    	mSortAdapter.setData(SourceDateList);
    }
	
}
