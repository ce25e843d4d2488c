/*
 * Shows a target point on a Baidu map alongside the device's own location, and displays the
 * target's address. onCreate reads the target from the "mineLng" and "mineLat" extras, converts it
 * with BaiDuMapUtil.gaodeToBaidu, then asks the app's location utility for the device position. On
 * success that position becomes the my-location dot, and message 0 starts a reverse geocode of the
 * target. The first result places a marker, fills the address bubble and centres the map on the
 * target. is_exit and isFinishing() stop late location callbacks once the user leaves.
 */
package com.syrenex.xuyuanchi.activity.map.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.pelvalor.android.weight.utils.baidumap.IGetLocationListener;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;

public class LocationNavigationActivity extends Activity implements OnGetGeoCoderResultListener{
	/**
	 * MapView 是地图主控件
	 */
	MapView mMapView;
	BaiduMap mBaiduMap;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	private TextView showAddr;
	/**
	 * Both stay 0,0 when either extra is missing or empty, and the later reverse geocode then
	 * queries that point.
	 */
	private double endLatitude = 0,endLongitude = 0;
	BitmapDescriptor mCurrentMarker;
	/**
	 * 搜索模块
	 */
	GeoCoder mSearch = null;
	boolean isFirstLoc = true;// 是否首次定位
	boolean is_exit = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_location_navigation);
		showAddr = (TextView) findViewById(R.id.map_bubbleText);
		//设置标题
		TextView title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.look_location));
		mSearch = GeoCoder.newInstance();
		/**
		 * 当调用geocode搜索后，结果会在这个监听里返回
		 */
		mSearch.setOnGetGeoCodeResultListener(this);
		if (!TextUtils.isEmpty(getIntent().getStringExtra("mineLng"))&&!TextUtils.isEmpty(getIntent().getStringExtra("mineLat"))) {
			// Both extras must be non-empty; Double.parseDouble throws NumberFormatException on
			// text that is not a number.
			endLongitude =  Double.parseDouble(getIntent().getStringExtra("mineLng"));
			endLatitude = Double.parseDouble(getIntent().getStringExtra("mineLat"));
			//高德坐标转百度
			double[] end = BaiDuMapUtil.gaodeToBaidu(endLatitude,  endLongitude);
			// The converted array is read as [latitude, longitude].
			endLatitude = end[0];
			endLongitude = end[1];
		}
		mMapView = (MapView) findViewById(R.id.get_now_addresss_map_view);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		//设置缩放的级别
		float zoomLevel = 16;
		MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(zoomUpdate);
		getLocation();
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	private void getLocation(){
		QYXApplication.getInstance().GetBaiduLoacationUtil().getLoaction(new IGetLocationListener() {
			
			@Override
			public void onSuccess(BDLocation location) {
				// Skips the map update once back() has run or the activity is finishing, because
				// the location callback can still arrive after that.
				if (!is_exit&&!isFinishing()) {
					MyLocationData locData = new MyLocationData.Builder().latitude(location.getLatitude()).longitude(location.getLongitude()).build(); 
					mBaiduMap.setMyLocationData(locData); 
					Message msg = myHandler.obtainMessage();
					msg.what = 0;
					myHandler.sendMessage(msg);
				}
			} 
			
			@Override
			public void onFail() {
				
			}
		});
	}
	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (mMapView != null) {
			// 退出时销毁地图
			mMapView.onDestroy();
			mMapView = null;
		}
		// Drops a queued message 0 so that no reverse geocode starts on the GeoCoder destroyed
		// just below.
		myHandler.removeMessages(0);
		if (mSearch != null) {
			mSearch.destroy();
		}
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	/**
	 * 获取反向地理编码结果
	 * @param result
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// isFirstLoc makes the marker, address and camera move happen once, so a repeated result
		// adds no second marker. A null result or location leaves the flag set, so a later result
		// can still succeed.
		if (isFirstLoc && result != null && result.getLocation() != null) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.map_point_navigation);
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
					.icon(bitmap));
			if (!TextUtils.isEmpty(result.getAddress())) {
				showAddr.setText(result.getAddress());
			}
			isFirstLoc = false;
			LatLng ll = new LatLng(endLatitude,endLongitude);// 地图移动到目标经纬度位置
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(update);
		}
	}

	private Handler myHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				SearchButtonProcess();
			}
			return false;
		}
	});
	public void SearchButtonProcess() {
		// Queries the target point rather than the device position; the answer arrives in
		// onGetReverseGeoCodeResult.
		LatLng ptCenter = new LatLng(endLatitude, endLongitude);
		mSearch.reverseGeoCode((new ReverseGeoCodeOption())
				.location(ptCenter));
	}
	
	private void back(){
		 // Set before finish() so that pending location callbacks skip their map work.
		 is_exit = true;
		 finish();
	} 
	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}
}
