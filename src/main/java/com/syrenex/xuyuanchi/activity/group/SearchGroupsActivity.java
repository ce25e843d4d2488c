/*
 * Searches groups by keyword and pages the results into a pull-to-refresh list. A keyboard search,
 * a pull-down refresh and a load-more each set the page and call searchGroup. searchGroup tags
 * each request with a sequence number so only the newest reply is applied. Page 1 replies replace
 * the adapter's data or show the empty text, and later pages append to it. Tapping a row opens
 * GroupDetailActivity with that group's id.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.widget.listview.RefreshListView;

import java.util.ArrayList;

/***
 * 搜索群
 *
 *
 */
public class SearchGroupsActivity extends Activity implements
		RefreshListView.IRefreshListViewListener {
	private View loading;
	private RefreshListView mListView;
	private SearchGroupResultAdapter groupResultAdapter;
	private EditText searchEt;
	private TextView no_data_tv;
	private String keyWord;// 搜索关键字
	private GroupMangerHandler mangerHandler = new GroupMangerHandler();
	/**
	 * Starts at 1. The reply handler reads this field rather than a copy of the requested page;
	 * this works because every change to it is followed by searchGroup bumping requestSeq.
	 */
	private int page = 1;// 记录搜索结果页数
	private int requestSeq;// 最近一次请求序号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_search_group_layout);

		initView();
		initListener();
	}

	private void initView() {
		mListView = (RefreshListView) findViewById(R.id.discover_listview);
		searchEt = (EditText) findViewById(R.id.searchEt);
		loading = findViewById(R.id.loading);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
	}

	private void initListener() {
		// 数据控件
		mListView.setPullLoadEnable(true);
		mListView.setRefreshListViewListener(this);
		// 后退控件
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isdown = false;
				// 搜索群
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The keyword is kept in a field so refresh and load-more repeat the same
					// search.
					keyWord = searchEt.getText().toString();
					page = 1;
					loading.setVisibility(View.VISIBLE);
					searchGroup();
					Utils.hideSoftKeyboard(searchEt);
					isdown = true;
				}
				// Only the search action is consumed; other editor actions fall through to default
				// handling.
				return isdown;
			}

		});
		// list onItemClick监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				GroupTalkEntity group = (GroupTalkEntity) parent.getAdapter()
						.getItem(position);
				if (group != null) {// 点击进入群详情
					Intent intent = new Intent(SearchGroupsActivity.this,
							GroupDetailActivity.class);
					intent.putExtra("to_id", group.group_id + "");
					startActivity(intent);
				}
			}
		});
	}

	private void searchGroup() {
		// Each call gets a new number, and a reply whose number is no longer the latest is dropped
		// at once, so a slow older reply cannot overwrite results from a newer search.
		final int seq = ++requestSeq;
		mangerHandler.searchGroupsByKeyWord(keyWord, page,
				new GroupMangerHandler.IGetMyGroupsListener() {

					@Override
					public void onGetMyGroupsResult(int status, String message,
							ArrayList<GroupTalkEntity> mTalks) {
						if (seq != requestSeq) {
							return;
						}
						// Both indicators stop on every current reply, whatever the status.
						onLoad();
						loading.setVisibility(View.GONE);
						// A failed load-more steps the page back, so the next load-more asks for
						// the same page again; for example, a failed move from page 2 to 3 returns
						// page to 2. Page 1 never goes below 1.
						if (status != 0 && page > 1) {
							page--;
						}
						// A failed reply leaves the list contents as they were.
						if (status == 0) {
							if (page == 1) {
								if (mTalks != null && mTalks.size() > 0) {
									if (groupResultAdapter == null) {
										groupResultAdapter = new SearchGroupResultAdapter(
												SearchGroupsActivity.this,
												mTalks);
									} else {
										groupResultAdapter.setData(mTalks);
									}
									mListView.setVisibility(View.VISIBLE);
									no_data_tv.setVisibility(View.GONE);
									mListView.setAdapter(groupResultAdapter);
								} else {
									mListView.setVisibility(View.GONE);
									no_data_tv.setVisibility(View.VISIBLE);
								}
								// A fresh first page re-enables load-more, which an earlier empty
								// later page may have turned off.
								mListView.setPullLoadEnable(true);
							} else {
								if (mTalks != null && mTalks.size() > 0) {
									groupResultAdapter.addData(mTalks);
								} else {
									// An empty later page means there are no more results, so
									// load-more stays off until the next page 1 reply.
									mListView.setPullLoadEnable(false);
								}
							}
						}
					}
				});
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		searchGroup();
	}

	@Override
	public void onLoadMore() {
		// Advances before the request; the failure branch in searchGroup undoes this.
		page++;
		searchGroup();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
