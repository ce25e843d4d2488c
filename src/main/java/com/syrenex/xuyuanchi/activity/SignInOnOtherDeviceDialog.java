/*
 * Dialog-style screen shown when the current session can't continue. Its button and the back key
 * both close every tracked activity and open the login page.
 */
package com.syrenex.xuyuanchi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.login.LoginActivity;

/** Dialog当前设备有误：关闭并打开转到登录页面,token过期：跳转到登录页面 */
public class SignInOnOtherDeviceDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alret_dialog_view);

		TextView message = (TextView) findViewById(R.id.message);
		int type = getIntent().getIntExtra("type", 0);
		// Type 401 keeps the layout's default message; any other value, including the default 0,
		// shows the other-device text.
		if (type != 401) {
			message.setText(getResources().getString(R.string.other_device));
		}
		findViewById(R.id.back_to_sign_in).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exitApp();
			}
		});

	}

	@Override
	public void onBackPressed() {
		exitApp();
		super.onBackPressed();
	}

	/** 退出应用 */
	private void exitApp() {
		// Tracked activities are cleared before the login page starts, and then this screen
		// finishes.
		QYXApplication.getInstance().ClearAllActivity();
		Intent intent = new Intent(SignInOnOtherDeviceDialog.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

}
