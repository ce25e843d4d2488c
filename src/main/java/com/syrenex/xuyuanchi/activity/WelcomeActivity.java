/*
 * Shows the first-run screen and, when its start button is tapped, opens login and closes itself.
 * While it is alive, it is registered in the application's activity list.
 */
package com.syrenex.xuyuanchi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.login.LoginActivity;

/**
 * The first-run screen: it greets the user and leads on to login.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		QYXApplication.getInstance().addActivity(this);
		findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				// Finishing right after starting login takes this screen off the back stack, so
				// pressing back from login does not return here.
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
