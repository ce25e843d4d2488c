/*
 * Settings screen that keeps three message switches (sound, vibration and new-message notice) in
 * step between their on/off icons and QYXApplication.config. It also hosts entries for changing
 * the pay and login passwords, clearing chat history and logging out. onCreate looks up the views
 * before initData, which paints them from config. Each switch tap flips one cached int and passes
 * all three to setAllMsgPush, which redraws every icon and writes every flag back. Clearing
 * history and logging out both go through a confirmation dialog whose callback does the work.
 */
package com.syrenex.xuyuanchi.activity.personl;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.PushServiceConn;
import com.syrenex.xuyuanchi.activity.login.LoginActivity;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.pwd.SetPayPwdActivity;
import com.syrenex.xuyuanchi.widget.BottomDialog2;
import com.syrenex.xuyuanchi.widget.DialogUtility;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	// 音量按钮
	private ImageView voice_btn;
	// 抖动按钮
	private ImageView shake_btn;
	// 新消息提醒
	private ImageView new_msg_notic_btn;

	/**
	 * Cached switch states, with 1 meaning on. They are loaded from config in initData and written
	 * back after every tap.
	 */
	private int voice = 0;
	private int shake = 0;
	private int new_msg_notice = 0;
	/**
	 * Message stores that are emptied together when the user confirms clearing history.
	 */
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	private TalkMsgManager takeMsgManager = new TalkMsgManager();

	/**
	 * Rows hidden while the new-message notice switch is off, so sound and vibration can only be
	 * toggled while notices are on.
	 */
	private View new_msg_voice;
	private View voice_layout;
	private View shake_layout;
	private View voice_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting_layout);
		initView();
		initListener();
		backListener();
		initData();
	}

	@Override
	protected void initView() {
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(getResources().getString(R.string.setting));
		voice_btn = (ImageView) findViewById(R.id.voice_btn);
		shake_btn = (ImageView) findViewById(R.id.shake_btn);
		new_msg_notic_btn = (ImageView) findViewById(R.id.new_msg_notic_btn);
		new_msg_voice = findViewById(R.id.new_msg_voice);
		voice_layout = findViewById(R.id.voice_layout);
		voice_view = findViewById(R.id.voice_view);
		shake_layout = findViewById(R.id.shake_layout);
		voice_btn.setOnClickListener(this);
		shake_btn.setOnClickListener(this);
		new_msg_notic_btn.setOnClickListener(this);
	}
	@Override
	protected void initListener() {
		// 设置支付密码
		findViewById(R.id.setting_update_pay_pwd_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, SetPayPwdActivity.class);
				startActivity(intent);
			}
		});
		// 修改登录密码
		findViewById(R.id.setting_update_pwd_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, UpdatePwdActivity.class);
				startActivity(intent);
			}
		});


		// 删除所有的盟友聊天信息条目
		findViewById(R.id.setting_clear_msg_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearHistory();
			}
		});
		// 退出登录
		findViewById(R.id.setting_exit_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
	}

	/**
	 * Reads the stored flags and paints the icons, so any value other than 1 shows the off icon.
	 * When the notice flag is not 1, the sound and vibration rows are hidden here. Nothing in this
	 * method makes them visible again; only setAllMsgPush does that.
	 */
	private void initData(){
		voice = QYXApplication.config.getMsgVoice();
		shake = QYXApplication.config.getMsgShake();
		new_msg_notice = QYXApplication.config.getMsgNotice();
		if (voice == 1) {
			voice_btn.setImageResource(R.drawable.img_button_toggle_on);
		} else {
			voice_btn.setImageResource(R.drawable.img_button_toggle_off);
		}
		if (shake == 1) {
			shake_btn.setImageResource(R.drawable.img_button_toggle_on);
		} else {
			shake_btn.setImageResource(R.drawable.img_button_toggle_off);
		}
		if (new_msg_notice == 1) {
			new_msg_notic_btn.setImageResource(R.drawable.img_button_toggle_on);
		} else {
			new_msg_notic_btn.setImageResource(R.drawable.img_button_toggle_off);
			new_msg_voice.setVisibility(View.GONE);
			voice_layout.setVisibility(View.GONE);
			voice_view.setVisibility(View.GONE);
			shake_layout.setVisibility(View.GONE);
		}
	}
	
	// 确认退出的对话框
	private void showExitDialog() {
		BottomDialog2.showBottomDialog(this, getResources().getString(R.string.exit_app_dialog),
				"", "", -1, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						exitApp();
					}
				});
	}
	// 退出登录
	private void exitApp() {
		//释放聊天服务
		PushServiceConn.getInstance(this).stopChatService();
		Intent intent = new Intent(SettingActivity.this,
				LoginActivity.class);
		startActivity(intent);
		// Resets the notification counter and cancels only the notification posted with id 0.
		QYXApplication.notification_sum = 0;
		NotificationManager mNotificationManager = (NotificationManager) QYXApplication.getAppContext()
				.getSystemService(android.app.Service.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
		QYXApplication.IS_GET_ALL_FRIENDS = true;
		// The login screen is started before ClearAllActivity runs, so it is already launched when
		// the tracked activities are cleared, including this one, which was added in onCreate.
		QYXApplication.getInstance().ClearAllActivity();
	}
	// 删除对话框
	private void clearHistory() {
		DialogUtility.showDialog(this, R.string.clear_all_msg, R.string.clear,
				R.string.cancel, true, new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						// Runs only from the dialog's confirm callback. It clears the talk store,
						// then the top-list store, then broadcasts ACTION_CLEAR_MSG_COUNT, shows a
						// toast and closes this screen.
						takeMsgManager.clearEmpty();
						topListMsgManager.clearEmpty();
						
						Intent intent = new Intent();
						intent.setAction(BroadcastAction.ACTION_CLEAR_MSG_COUNT);
						sendBroadcast(intent);
						
						QYXApplication.showToast(getResources().getString(R.string.delete_completed));
						finish();
					}
				}, null);
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so the application's activity list does not keep
		// this screen after it is destroyed.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Toggles the tapped switch's cached value. The sound and vibration cases test for 1, so any
	 * other stored value becomes 1; the notice case tests for 0, so any non-zero value becomes 0.
	 * For example, a stored notice value of 2 becomes 0 on the first tap. setAllMsgPush then runs
	 * on every click, even for an unmatched id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice_btn:
			if (voice == 1) {
				voice = 0;
			} else {
				voice = 1;
			}
			break;
		case R.id.shake_btn:
			if (shake == 1) {
				shake = 0;
			} else {
				shake = 1;
			}
			break;
		case R.id.new_msg_notic_btn:
			if (new_msg_notice == 0) {
				new_msg_notice = 1;
			} else {
				new_msg_notice = 0;
			}
			break;
		}
		setAllMsgPush(shake,voice,new_msg_notice);
	}
	
	/**
	 * The parameter order is vibration, sound, notice, which differs from the field order, and the
	 * caller passes shake, voice, new_msg_notice to match it. All three flags are written on every
	 * call, including the two that did not change.
	 */
	private void setAllMsgPush(int shock,int beep,int new_msg_notice){
		if (shock == 1) {
			shake_btn.setImageResource(R.drawable.img_button_toggle_on);
		} else {
			shake_btn.setImageResource(R.drawable.img_button_toggle_off);
		}
		if (beep == 1) {
			voice_btn.setImageResource(R.drawable.img_button_toggle_on);
		} else {
			voice_btn.setImageResource(R.drawable.img_button_toggle_off);
		}
		// Turning notices on restores the rows that initData or an earlier tap hid.
		if (new_msg_notice == 1) {
			new_msg_notic_btn.setImageResource(R.drawable.img_button_toggle_on);
			new_msg_voice.setVisibility(View.VISIBLE);
			voice_layout.setVisibility(View.VISIBLE);
			voice_view.setVisibility(View.VISIBLE);
			shake_layout.setVisibility(View.VISIBLE);
		} else {
			new_msg_notic_btn.setImageResource(R.drawable.img_button_toggle_off);
			new_msg_voice.setVisibility(View.GONE);
			voice_layout.setVisibility(View.GONE);
			voice_view.setVisibility(View.GONE);
			shake_layout.setVisibility(View.GONE);
		}
		QYXApplication.config.setMsgShake(shock);
		QYXApplication.config.setMsgVoice(beep);
		QYXApplication.config.setMsgNotic(new_msg_notice);
	}
}
