/*
 * Lists the user's favorites in a RefreshListView through CollectHandle. It loads page 1 on create
 * and on pull-to-refresh, and the next page on load-more. Each result callback posts message 0 to
 * myHandler to stop the refresh indicators and hide the loading view, and message 1 when the
 * empty-state text should show. Tapping an entry with moduleid 103 opens
 * CollectContentDetailActivity. A long press asks for confirmation, deletes the entry on the
 * server, then removes it from the activity's own copy of the list and refreshes the adapter.
 */
package com.syrenex.xuyuanchi.activity.mycollect;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.widget.MyDialog;
import com.syrenex.xuyuanchi.widget.listview.RefreshListView;

import java.util.ArrayList;

public class MyCollectListActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener{
	private RefreshListView listView;
	private MyColletListAdapter adapter;
	/**
	 * The page number sent by the next getData call. onRefresh resets it to 1 and onLoadMore
	 * raises it by one before requesting.
	 */
	private int page = 1;
	private View loading;
	private TextView middleText;
	private TextView no_data_tv;
	private CollectHandle mCollectHandle = new CollectHandle();
	/**
	 * The activity's own copy of the loaded entries, separate from the list given to the adapter.
	 * Deletion edits this copy, then hands the adapter a new copy of it.
	 */
	private ArrayList<MyCollect> collects;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xlist_layout);
        QYXApplication.getInstance().addActivity(this);
        initView();
        initListener();
        backListener();
        loading.setVisibility(View.VISIBLE);
        getData();
	}	
	
	@Override
	protected void initView() {
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		no_data_tv.setText(getResources().getString(R.string.no_collect));
		middleText = (TextView) findViewById(R.id.title_textview);
		middleText.setText(getResources().getString(R.string.collect));
		listView = (RefreshListView) findViewById(R.id.discover_listview);
		loading = findViewById(R.id.loading);
		listView.setDividerHeight(0);	
	}
	
	@Override
	protected void initListener() {
		listView.setPullLoadEnable(true);
		listView.setRefreshListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter mAdapter = parent.getAdapter();
				final MyCollect myCollect = (MyCollect) mAdapter.getItem(position);
				if(myCollect != null){
					Intent intent = new Intent();
					// Only entries with moduleid 103 open the detail screen; a tap on any other
					// entry does nothing.
					if(myCollect.moduleid==103){
						intent.setClass(MyCollectListActivity.this, CollectContentDetailActivity.class);
						intent.putExtra("my_collect", myCollect);
						startActivity(intent);
					}					
				}

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {

				Adapter mAdapter = parent.getAdapter();
				final MyCollect myCollect = (MyCollect) mAdapter.getItem(position);
				if(myCollect != null){
					MyDialog.Builder alertDialog = new MyDialog.Builder(MyCollectListActivity.this);
					alertDialog.setTitle(R.string.dialog_title);
			        alertDialog.setMessage(getResources().getString(R.string.delete_collect));
			        alertDialog.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {

						@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									deleteCollect(myCollect.favoriteid);
				        }
					});
					alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}
				// Returning true consumes the long press, so it is not also handled as a tap.
				return true;
			}
			
		});
	}	
	
	private Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// what 0 ends refreshing and hides the loading view, and what 1 shows the no-data
			// text.
			if(msg.what == 0){
				onLoad();
				if(loading != null){
					loading.setVisibility(View.GONE);
				}
			}else if(msg.what == 1){
				if(no_data_tv != null){
					no_data_tv.setVisibility(View.VISIBLE);
				}
			}
			return false;
		}
		
	});
	    
	private void getData(){
		mCollectHandle.getCollectList(page, new CollectHandle.IGetCollectListResultListener() {
			
			@Override
			public void onGetCollectListResult(int status, String msg,
					ArrayList<MyCollect> collectList) {
				// This is posted first on every result, success or failure, so the loading
				// indicators are cleared in every case.
				myHandler.sendEmptyMessage(0);
				if(page==1){
					// The empty-state text appears only for a non-null list with no entries. On
					// the first page, the adapter is created once and after that only receives new
					// data.
					if (collectList != null && collectList.size() < 1) {
						myHandler.sendEmptyMessage(1);
					}else{
						if(adapter == null){
				        	adapter = new MyColletListAdapter(MyCollectListActivity.this, collectList);
				        	listView.setAdapter(adapter);
				        }else{
				        	adapter.setData(collectList);
				        }
						// Copies the list so that later appends to collects and deletions from it
						// leave the list handed to the adapter unchanged.
						collects = collectList == null ? null : new ArrayList<MyCollect>(collectList);
						listView.setPullLoadEnable(true);
					}
				}else{
					// An empty later page turns off pull-to-load, which marks the end of the list.
					// A refresh that returns entries turns it back on.
					if(collectList != null && collectList.size() > 0){
						collects.addAll(collectList);
						adapter.addData(collectList);
					}else{
						listView.setPullLoadEnable(false);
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
	
    /**
     * Shows the loading view while the request runs; the callback hides it again through message
     * 0.
     */
    private void deleteCollect(final int favorite_id){
        loading.setVisibility(View.VISIBLE);
    	mCollectHandle.deleteCollect(favorite_id, new CollectHandle.ICollectListener() {

			@Override
			public void onResult(int status, String msg) {
				myHandler.sendEmptyMessage(0);
				// Status 0 is success. The first entry with the matching favoriteid is removed,
				// and the adapter gets a new copy of collects. Any other status shows the server
				// message as a toast, but only if the message is not empty.
				if(status==0){
					int size = collects.size();
					for(int i=0;i<size;i++){
						if(collects.get(i).favoriteid==favorite_id){
							collects.remove(i);
							break;
						}
					}
					adapter.setData(new ArrayList<MyCollect>(collects));
				}else {
					if(!TextUtils.isEmpty(msg)){
						QYXApplication.showToast(msg);
					}
				}
			}
		});
    }
    
	/**
	 * Stops both indicators, because the same result callback serves both refresh and load-more.
	 */
	private void onLoad(){
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		page = page+1;
		getData();
	}
}
