/*
 * Full-screen loading indicator that stays up until a broadcast with the close-loading action
 * arrives or the user presses back. The receiver is registered in onResume and unregistered in
 * onDestroy, so it lives for as long as the screen does.
 */
package com.syrenex.xuyuanchi.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;

/**
 *以全屏开关做加载提示
 */
public class DialogLoadingActivity extends Activity {

	private CloseDialogLoadingBr mCloseDialogLoadingBr=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_dialog_loading_layout);
		initView();
	}
	
	private void initView() {}

	@Override
	protected void onResume() {
		// The null check stops a repeated resume from registering a second receiver.
		if(mCloseDialogLoadingBr==null){
			mCloseDialogLoadingBr=new CloseDialogLoadingBr();
			IntentFilter filter = new IntentFilter(BroadcastAction.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY);
			registerReceiver(mCloseDialogLoadingBr, filter);
		}
		super.onResume();
	}
	

	@Override
	public void onBackPressed() {
		// Back only finishes the screen; no other cleanup happens here.
		finish();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		if(mCloseDialogLoadingBr!=null){
			unregisterReceiver(mCloseDialogLoadingBr);
		}
		super.onDestroy();
	}

	
	private class CloseDialogLoadingBr extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again even though the filter admits only this one.
			if(intent.getAction().equals(BroadcastAction.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY)){
				finish();
			}
		}
		
	}
}
