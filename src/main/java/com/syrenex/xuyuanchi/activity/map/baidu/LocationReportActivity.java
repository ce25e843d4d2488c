/*
 * Finds the device's position through the application's Baidu location helper, shows it on a Baidu
 * map and reverse-geocodes it into an address. The location callback stores the coordinates
 * converted to Gaode and then starts the geocode. The geocode callback stores the address, and
 * that address is what lets the send button act. Sending returns the address and both coordinates
 * as the activity result. The map view is told of each pause, resume and destroy of the activity.
 */
package com.syrenex.xuyuanchi.activity.map.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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

/**
 * Shows my position on the map with its address; the title's right button sends it back: "addr",
 * and "locationlat"/"locationlng" in Gaode coordinates, as location messages carry them.
 */
public class LocationReportActivity extends Activity implements OnGetGeoCoderResultListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView showAddr;
	private GeoCoder mSearch;
	private double[] mGaode;
	private String mAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		// Runs before setContentView because the inflated layout holds a Baidu MapView, which
		// needs the SDK initialized first.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_location_navigation);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.action_location);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.send);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		showAddr = (TextView) findViewById(R.id.map_bubbleText);
		mMapView = (MapView) findViewById(R.id.get_now_addresss_map_view);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom level 16 is set before any position is known; the later newLatLng update only moves
		// the centre, so this zoom stays.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		QYXApplication.getInstance().GetBaiduLoacationUtil().getLoaction(new IGetLocationListener() {
			@Override
			public void onSuccess(BDLocation location) {
				// The location answer arrives asynchronously and may come after the screen began
				// closing; in that case it is dropped.
				if (!isFinishing()) {
					mBaiduMap.setMyLocationData(new MyLocationData.Builder().latitude(location.getLatitude()).longitude(location.getLongitude()).build());
					// mGaode is filled before the reverse geocode is requested, so it already
					// holds the matching fix whenever mAddr becomes non-null. The send button
					// reads index 0 as latitude and index 1 as longitude.
					mGaode = BaiDuMapUtil.baiduToGaode(location.getLatitude(), location.getLongitude());
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
				}
			}

			@Override
			public void onFail() {
				QYXApplication.showToast(R.string.can_not_location);
			}
		});
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before any reverse geocode has answered does nothing, because the address
				// is still null; this guard also keeps mGaode from being read while empty.
				if (mAddr != null) {
					Intent data = new Intent();
					data.putExtra("addr", mAddr);
					data.putExtra("locationlat", mGaode[0]);
					data.putExtra("locationlng", mGaode[1]);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	/**
	 * Only reverse geocoding is ever requested here, so forward results are ignored.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed or empty lookup leaves mAddr as it was, so sending stays disabled until an
		// address arrives.
		if (result == null || result.getLocation() == null) {
			return;
		}
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point)));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		mAddr = result.getAddress();
		showAddr.setText(mAddr);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Turns off the location layer and releases the geocoder and the map view before
		// unregistering the activity.
		mBaiduMap.setMyLocationEnabled(false);
		mSearch.destroy();
		mMapView.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
