/*
 * Lists people near the user: it locates the device, converts the coordinates, then requests
 * nearby users and shows them through NearbyPeopleAdapter. The title bar's right button opens
 * BottomDialogNearBy. Its choice either reruns the search with a sex filter or clears the user's
 * stored location and closes the screen. A loading view shows while locating or searching, and
 * myHandler hides it when a search ends. Tapping a row opens that user's detail screen.
 */
package com.syrenex.xuyuanchi.activity.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.pelvalor.android.weight.utils.baidumap.IGetLocationListener;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.callback.IPopupWindowListener;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;

/**
 * 附近的人
 *
 */
public class NearByPeopelActivity extends BaseActivity{
	
    /**
     * Converted coordinates, stored as strings by getLoaction and read by getData; they stay null
     * until a location arrives.
     */
    private String lLatitude;
	private String lLongitude;
	private ListView listView;
	private View loading_layout;
	private LinearLayout can_not_location_layout;
	/**
	 * 关闭刷新
	 */
	private Handler myHandler = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Message 1 hides the loading view and other codes are ignored. The handler uses the
			// looper of the thread that constructed the activity.
			switch (msg.what) {
			case 1:
				if(loading_layout!=null){
					loading_layout.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must be found before listeners attach to them. Locating starts
		// last because its callbacks touch listView and the loading views. addActivity here is
		// paired with removeActivity in onDestroy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance().addActivity(this);
		initView();
		initListener();
		backListener();
		getLoaction();
	}

	@Override
	protected void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(R.string.people_nearby);
		listView = (ListView) findViewById(R.id.listview);
		loading_layout = findViewById(R.id.loading);
		can_not_location_layout = (LinearLayout) findViewById(R.id.can_not_location_layout);
		((TextView)findViewById(R.id.title_right_tv)).setText(R.string.screen);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener() {
		
		findViewById(R.id.title_right_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BottomDialogNearBy.showBottomDialog(NearByPeopelActivity.this, new IPopupWindowListener() {
					
					@Override
					public void itemClick(int position) {
						// sex filter: 0 single women, 1 single men, -1 everyone
						if(position==1){
							getData(0);
						}else if(position==2){
							getData(1);
						}else if(position==3){
							getData(-1);
						}else if(position==4){
							clearLocation();
						}
					}
				});
			};
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's QYXUserEntity comes from the adapter, and its custid is passed
				// to the detail screen under the key "cust_id".
				QYXUserEntity qyxUserEntity = (QYXUserEntity) parent.getAdapter().getItem(position);
				if (qyxUserEntity != null) {
					Intent in = new Intent(NearByPeopelActivity.this, UserDetailActivity.class);
					in.putExtra("cust_id", qyxUserEntity.custid);
					startActivity(in);
				}
			}
		});
		
		
	}
	
	/**
	 * The argument is the sex filter, passed unchanged to GetNearByPeopleInvokeItem, with -1
	 * meaning everyone. The request uses the coordinates stored by getLoaction.
	 */
	private void getData(int reset){
		loading_layout.setVisibility(View.VISIBLE);
		GetNearByPeopleInvokeItem getNearByPeopleInvokeItem = new GetNearByPeopleInvokeItem(lLongitude, lLatitude, reset);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(getNearByPeopleInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean loadFromCache, String localCacheFilePath) {
				// Success and failure both post message 1, so the loading view is hidden either
				// way.
				myHandler.sendEmptyMessage(1);
				GetNearByPeopleInvokeItem gniItem = (GetNearByPeopleInvokeItem) invokeItem;
				GetNearByPeopleInvokeItem.GetNearByPeopleInvokeItemResult getNearByPeopleInvokeItemResult = gniItem.getOutput();
				if(getNearByPeopleInvokeItemResult!=null){
				if(getNearByPeopleInvokeItemResult.status == 0){
					// Each successful search builds a fresh adapter that replaces the old one;
					// with a null result or a non-zero status the previous rows stay.
					NearbyPeopleAdapter adapter = new NearbyPeopleAdapter(NearByPeopelActivity.this, getNearByPeopleInvokeItemResult.arrayList);
					listView.setAdapter(adapter);
					}
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean loadFromCache, String failReason) {
				myHandler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * Shows no loading view. A status of 0 closes the screen, while a failure or any other status
	 * leaves it open without a message.
	 */
	private void clearLocation(){
		ClearLocationInvokeItem clearLocationInvokeItem = new ClearLocationInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(clearLocationInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean loadFromCache, String localCacheFilePath) {
				ClearLocationInvokeItem clearLocationInvokeItem = (ClearLocationInvokeItem) invokeItem;
				ClearLocationInvokeItem.ClearLocationInvokeItemResult clearLocationInvokeItemResult = clearLocationInvokeItem.getOutput();
				if(clearLocationInvokeItemResult!=null){
					if(clearLocationInvokeItemResult.status==0){
						finish();
					}
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean loadFromCache, String failReason) {
				
			}
		});
	}
	
	private void getLoaction() {
		loading_layout.setVisibility(View.VISIBLE);
		QYXApplication.getInstance().GetBaiduLoacationUtil().getGoogleLoaction(new IGetLocationListener() {
			
			@Override
			public void onSuccess(BDLocation location) {
				// Baidu coordinates are converted first; index 0 of the result is stored as
				// latitude and index 1 as longitude.
				double[] googleLocation = BaiDuMapUtil.baiduToGaode(location.getLatitude(), location.getLongitude());
				lLatitude = String.valueOf(googleLocation[0]);
				lLongitude = String.valueOf(googleLocation[1]);
				if(TextUtils.isEmpty(lLatitude)||TextUtils.isEmpty(lLongitude)){
					can_not_location_layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					// The first search after locating runs without a sex filter.
					getData(-1);
				}
				
			}
			
			@Override
			public void onFail() {
				// When locating fails, no search is made and the list is left without an adapter.
				loading_layout.setVisibility(View.GONE);
				can_not_location_layout.setVisibility(View.VISIBLE);
			}
		});
	}
	 
	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
}
