/*
 * Launch screen that routes the user. Launches from a notification go straight to the tab menu or
 * to login. Normal launches show a splash layout for 300 ms before choosing the welcome, login or
 * automatic sign-in path, and every path finishes this activity so it doesn't stay in the back
 * stack.
 */
package com.syrenex.xuyuanchi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.contacts.NewFriendsActivity;
import com.syrenex.xuyuanchi.activity.login.LoginActivity;

/**
 * 
 * @ClassName: MainActivity
 * @Description: 启动页面
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		boolean is_from_notification = getIntent().getBooleanExtra(
				"notification", false);
		// When the user isn't logged out, the tab menu starts first; a category of 8 also opens
		// the new-friends screen on top of it.
		if (is_from_notification) {// 通知进来的
			if (!QYXApplication.getIsLogoutConfig()) {
				Intent intent = new Intent(this, TabMenuActivity.class);
				startActivity(intent);
				if (getIntent().getIntExtra("category", 0) == 8) {
					Intent newsIntent = new Intent(this,
							NewFriendsActivity.class);
					startActivity(newsIntent);
				}
				finish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}

		} else {
			// 处理被系统销毁后重新启动问题
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				// A launch that only brought an existing task to the front ends here without
				// showing the splash.
				finish();
			} else {
				// 设置页面
				setContentView(R.layout.activity_main);
				QYXApplication.getInstance().addActivity(this);

				// The 300 ms delay keeps the splash visible; the first-launch check is tested
				// before the login checks.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (QYXApplication.getFirstTime()) {
							startActivity(new Intent(MainActivity.this,
									WelcomeActivity.class));
						} else {
							// 已退出登录或缺少手机号、token，则跳转到登录页面
							if (QYXApplication.getIsLogoutConfig()
									|| TextUtils.isEmpty(QYXApplication
											.getUserMobilePhone())
									|| TextUtils.isEmpty(QYXApplication
											.getAccessToken())) {
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
							} else {// 否则就自动登录
								signIn();
							}
						}
						finish();
					}
				}, 300);
			}
		}
	}

	/**
	 * 
	 * @Title: signIn
	 * @Description: 登录，开启推送服务，并进入到主界面
	 * @param
	 * @return void
	 * @throws
	 */
	private void signIn() {
		// Binds the push service and sends the stored credentials before the tab menu opens.
		PushServiceConn.getInstance(this).startConn();
		Intent intent = new Intent(this, TabMenuActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
