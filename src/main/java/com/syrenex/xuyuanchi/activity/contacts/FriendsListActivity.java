/*
 * Shows the user search results passed in through the "result" intent extra and opens a detail
 * screen when a row is tapped. Tapping the signed-in user's own entry opens MeDetailActivity;
 * tapping anyone else opens UserDetailActivity with that user's cust_id. The activity registers
 * itself with QYXApplication in onCreate and unregisters in onDestroy.
 */
package com.syrenex.xuyuanchi.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.personl.MeDetailActivity;
import com.syrenex.xuyuanchi.adapter.SearchResultUserListAdatper;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;

import java.util.ArrayList;

/**
 * 通讯录好友搜索后列表
 */
public class FriendsListActivity extends BaseActivity {
	/** 搜索结果 */
	private ArrayList<QYXUserEntity> list = null;
	private ListView listview;
	private SearchResultUserListAdatper adapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		// The list arrives serialized under "result". If the extra is missing, list stays null, no
		// adapter is set and the list view stays empty.
		list = (ArrayList<QYXUserEntity>)getIntent().getSerializableExtra("result");
		initView();
		initListener();
		backListener();
		if(list != null){
			adapter = new SearchResultUserListAdatper(this, list);
			listview.setAdapter(adapter);
		}
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.search_result));
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				QYXUserEntity user = (QYXUserEntity) arg0.getAdapter().getItem(arg2);
				if(user != null){
					Intent intent = new Intent();
					// A custid equal to the logged-in id means the user found themselves, so their
					// own profile screen opens instead.
					if(user.custid.equals(QYXApplication.getCustId())){
						intent.setClass(FriendsListActivity.this, MeDetailActivity.class);
						startActivity(intent);
					}else{
						intent.setClass(FriendsListActivity.this, UserDetailActivity.class);
						// The id goes under "cust_id", the same key NewFriendsActivity uses when
						// it opens UserDetailActivity.
						intent.putExtra("cust_id", user.custid);
						startActivity(intent);
					}
				}
			}
		});
	}


	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
