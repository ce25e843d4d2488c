/*
 * Shows incoming chat messages over the lock screen: the message passed in the launching intent
 * seeds a list, and a broadcast receiver registered in onResume appends later ones. Each broadcast
 * message takes a screen-waking wake lock and disables the keyguard through wakeAndUnlockScreen. A
 * repeating timer started in onCreate calls closeWakeLock every 300 ms to release the lock and
 * re-enable the keyguard. Both lock methods are synchronized on the activity because the timer
 * thread and the main thread touch the same lock fields, and onDestroy stops the timer,
 * unregisters the receiver, releases the locks and resets the current page marker.
 */
package com.syrenex.xuyuanchi.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvalor.android.protocol.QyxMsg;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.adapter.LockScreenMessageAdapter;
import com.syrenex.xuyuanchi.configuration.ShareData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LockScreenMsgActivity extends Activity {

	private LockScreenMessageAdapter adapter = null;

	private ListView new_msg_listview;

	private Timer timer = null;

	private ImageView colse_iv;

	private KeyguardManager.KeyguardLock mKeyguardLock;

	private PowerManager mPowerManager;

	private PowerManager.WakeLock mWakeLock;

	private KeyguardManager mKeyguardManager;

	private MsgReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags let the window show above the keyguard and turn the screen on when this
		// activity starts.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_screen_msg_layout);

		QYXApplication.getInstance().addActivity(this);

		initView();
		initListener();
		initData();

		// The launching intent must carry a parcelable under "message"; it becomes the first list
		// row, so initData has to run before this to create the adapter.
		QyxMsg message = getIntent().getExtras().getParcelable("message");
		adapter.addData(message);

		// wakeAndUnlockScreen depends on both services, and it only runs from the receiver that
		// onResume registers after this point.
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		wakeTimer();

	}

	private void initView() {
		colse_iv = (ImageView) findViewById(R.id.colse_iv);
		new_msg_listview = (ListView) findViewById(R.id.new_msg_listview);
	}

	private void initListener() {
		colse_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});

	}

	private void initData() {

		adapter = new LockScreenMessageAdapter(this, new ArrayList<QyxMsg>());
		new_msg_listview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check keeps the receiver from being registered again each time the activity
		// resumes; it stays registered until onDestroy.
		if (msgReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			// The action is the package name plus a fixed suffix, so a package "a.b" listens for
			// "a.b.new.msg.show.activity_ACTION"; senders must build the same string.
			intentFilter.addAction(QYXApplication.getInstance().getAppPackageName()+".new.msg.show.activity_ACTION");
			msgReceiver = new MsgReceiver();
			registerReceiver(msgReceiver, intentFilter);
		}
		// Marks the lock-screen page as current in the shared data; onDestroy resets it to
		// PAGE_NULL.
		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_LOCKE_SCREEN);
	}

	private synchronized void wakeAndUnlockScreen() {
		// Any earlier lock is released first, so only one wake lock is held at a time.
		closeWakeLock();
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "Tag");
		mWakeLock.acquire();
		// A new keyguard lock is created on each call; closeWakeLock re-enables it.
		mKeyguardLock = mKeyguardManager.newKeyguardLock("");
		// 解锁!!! 你懂的!!!
		mKeyguardLock.disableKeyguard();

	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private void wakeTimer() {
		timer = new Timer();
		// Runs closeWakeLock after 300 ms and then every 300 ms on the timer thread, so a wake
		// lock taken for a new message is released within roughly that interval.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				closeWakeLock();
			}
		}, 300, 300);
	}

	@Override
	protected void onDestroy() {

		// The timer is cancelled before the locks are closed so its thread stops calling
		// closeWakeLock during teardown.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		closeWakeLock();
		QYXApplication.getInstance().removeActivity(this);
		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);

		super.onDestroy();
	}

	private class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The action is checked against the same string used in the filter; only non-null
			// messages are added, and each one wakes the screen.
			if (arg1.getAction().equals(QYXApplication.getInstance().getAppPackageName()+".new.msg.show.activity_ACTION")) {
				QyxMsg message = arg1.getExtras().getParcelable("message");
				if (adapter != null && message != null) {
					adapter.addData(message);
					wakeAndUnlockScreen();
				}
			}
		}

	}

	/**
	 * Does nothing for a wake lock that was never taken, and clears the field after release so the
	 * timer's repeated calls don't release it twice; the keyguard lock is re-enabled on every call
	 * while one exists.
	 */
	private synchronized void closeWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}

	}
}
