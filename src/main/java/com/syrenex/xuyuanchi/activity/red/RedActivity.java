/*
 * Entry screen for sending red packets. The luck and ordinary options open SendRedToGroupActivity
 * with redType 1 or 2, and the title's right button opens the record list on the received tab.
 * When the send screen returns RESULT_OK for request code 100, a success banner is shown for one
 * second and then hidden.
 */
package com.syrenex.xuyuanchi.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;

/**
 * 发红包
 */
public class RedActivity extends BaseActivity {
	private LinearLayout forward_success_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_red_layout);

		initView();
		initListener();
		backListener();
	}
	
	@Override
	protected void initView() {
		forward_success_layout = (LinearLayout) findViewById(R.id.forward_success_layout);
			
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.red));
		((TextView)findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.red_my_red));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RedActivity.this, ReceviedOrSendRedActivity.class);
				// Type 1 opens the record screen on its received-packets tab.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		findViewById(R.id.luck_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RedActivity.this,SendRedToGroupActivity.class);
				intent.putExtra("redType", 1);
				// Both send options use request code 100, so onActivityResult treats them the same
				// way.
				startActivityForResult(intent, 100);
			}
		});
		findViewById(R.id.ordinary_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RedActivity.this,SendRedToGroupActivity.class);
				intent.putExtra("redType", 2);
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or a cancelled send leaves the banner hidden; the call still
		// passes on to the superclass.
		if(requestCode == 100 && resultCode == RESULT_OK){
			forward_success_layout.setVisibility(View.VISIBLE);
			// The banner hides 1000 ms after it appears; a second success within that second posts
			// a second hide.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					forward_success_layout.setVisibility(View.GONE);
				}
			}, 1000);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}
}
