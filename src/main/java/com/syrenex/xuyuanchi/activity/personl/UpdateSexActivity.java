/*
 * Sex picker that either saves the choice to the profile or only returns it to the caller. The
 * caller passes the current code in "sex_type" (default 0) and picks the mode with
 * "isUpdatePersonalInfo" (default true). Codes 1 and 0 are the two single options, and 2 is a
 * third option offered only in return-only mode. In profile mode, a choice is sent through
 * UpdatePersonInfoCommonHandle, and the screen finishes with RESULT_OK and the extra "sex" only
 * after the server reports status 0. In return-only mode it finishes at once.
 */
package com.syrenex.xuyuanchi.activity.personl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.callback.OnCommonCallBack;
import com.syrenex.xuyuanchi.invokeitems.person.UpdateInfoInvokItem;

public class UpdateSexActivity extends BaseActivity{
	
	private ImageView boy_iv;
	private ImageView girl_iv;
	private ImageView all_iv;

	private int sex = 0;
	private View loading;
	// 是否修改个人信息中的性別
	private boolean isUpdatePersonalInfo = true; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_update_sex_layout);
		sex = getIntent().getIntExtra("sex_type", 0);
		isUpdatePersonalInfo = getIntent().getBooleanExtra("isUpdatePersonalInfo", isUpdatePersonalInfo);
		initView();
		initListener();
		backListener();
		// A code other than 0, 1 or 2 matches no branch and leaves the three check marks as the
		// layout sets them.
		if(sex == 1){
			girl_iv.setVisibility(View.GONE);
			all_iv.setVisibility(View.GONE);
			boy_iv.setVisibility(View.VISIBLE);
		}
		else if(sex == 0){
			boy_iv.setVisibility(View.GONE);
			all_iv.setVisibility(View.GONE);
			girl_iv.setVisibility(View.VISIBLE);
		}else if(sex == 2){
			boy_iv.setVisibility(View.GONE);
			girl_iv.setVisibility(View.GONE);
			all_iv.setVisibility(View.VISIBLE);
		}
		
		// The third option's row and its view are revealed only when the result is just returned
		// to the caller.
		if(!isUpdatePersonalInfo){
			findViewById(R.id.update_sex_all_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.all_view).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initView() {
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(getResources().getString(R.string.sex));
		boy_iv = (ImageView)findViewById(R.id.update_sex_boy_iv);
		girl_iv = (ImageView)findViewById(R.id.update_sex_girl_iv);
		all_iv = (ImageView)findViewById(R.id.update_sex_all_iv);
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.update_sex_all_layout)
		.setOnClickListener(new View.OnClickListener() {
			
			// Always returns 2 without a server call, whatever the mode.
			@Override
			public void onClick(View v) {
					girl_iv.setVisibility(View.GONE);
					boy_iv.setVisibility(View.GONE);
					all_iv.setVisibility(View.VISIBLE);
					Intent data = new Intent();
					data.putExtra("sex", 2);
					setResult(RESULT_OK, data);
					finish();
			}
		});
		
		findViewById(R.id.update_sex_boy_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					girl_iv.setVisibility(View.GONE);
					boy_iv.setVisibility(View.VISIBLE);
					all_iv.setVisibility(View.GONE);
					if(isUpdatePersonalInfo){
						updateSex(1);
					}else{
						Intent data = new Intent();
						data.putExtra("sex", 1);
						setResult(RESULT_OK, data);
						finish();
					}
			}
		});
		findViewById(R.id.update_sex_girl_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					boy_iv.setVisibility(View.GONE);
					all_iv.setVisibility(View.GONE);
					girl_iv.setVisibility(View.VISIBLE);
					if(isUpdatePersonalInfo){
						updateSex(0);
					}else{
						Intent data = new Intent();
						data.putExtra("sex", 0);
						setResult(RESULT_OK, data);
						finish();
					}
			}
		});
	}
	
	/**
	 * Sends the code as the "sex" field in decimal text, so 1 becomes "1". On success with status
	 * 0, it shows the server message as a toast, returns the code and finishes. A null result or a
	 * non-zero status only hides the loading view, leaving the screen open with the tapped mark
	 * shown.
	 */
	private void updateSex(final int value){
		loading.setVisibility(View.VISIBLE);
		UpdatePersonInfoCommonHandle.udpatePersonInfo("sex", value + "", new OnCommonCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				myHandler.sendEmptyMessage(0);
            	final UpdateInfoInvokItem.UpdateInfoInvokItemResult results = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) result;
            	if(results != null && results.status == 0){
            		QYXApplication.showToast(results.msg);
        			Intent data = new Intent();
        			data.putExtra("sex", value);
        			setResult(RESULT_OK, data);
        			finish();
            	}
			}
			
			@Override
			public void onFailed(String errmessage) {
				// On transport failure the reason text is shown as a toast and the screen stays
				// open.
				myHandler.sendEmptyMessage(0);
				QYXApplication.showToast(errmessage);
			}
		});
	}
	
	/**
	 * Message 0 hides the loading view; both request callbacks post it instead of touching the
	 * view directly.
	 */
	private Handler myHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(loading != null)
					loading.setVisibility(View.GONE);
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
