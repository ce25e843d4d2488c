/*
 * Shows a dialog-style screen for one incoming red packet taken from the "mReceiveRedEntity"
 * intent extra, filling in the sender's avatar, name and blessing. While the packet can still be
 * claimed, tapping the claim button waits half a second and then asks RedHandler to open it. A
 * zero status forwards the returned entity to RedDetailActivity, and any other status shows the
 * message as a toast. Packets that are expired, already opened or used up hide the claim button
 * and show a link to the detail screen instead. The activity registers with QYXApplication in
 * onCreate and unregisters in onDestroy.
 */
package com.syrenex.xuyuanchi.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aswife.ui.RoundedImageView;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.ZProgressHUD;

/**
 * 接收红包弹框
 */
public class ReceiveRedDialogActivity extends BaseActivity {
	private RoundedImageView user_iv;
	private TextView name_tv,content_tv,send_red_tv,memo_tv,received_red_btn;
	
	/**
	 * Null when the launching intent carried no entity; initData is then skipped, and openRed only
	 * restores the button and the progress HUD.
	 */
	private ReceiveRedEntity receiveRedEntity=null;
	private RedHandler mRedHandler = new RedHandler();
	private ZProgressHUD zProgressHUD = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_receive_red_dialog_layout);
		
		receiveRedEntity = (ReceiveRedEntity) getIntent().getSerializableExtra("mReceiveRedEntity");
		
		// initView must run first because initListener attaches listeners to the views it looks
		// up, and initData writes into those same views.
		initView();
		initListener();
		if (receiveRedEntity!=null) {
			initData();
		}
	}

	@Override
	protected void initView() {
		zProgressHUD = ZProgressHUD.getInstance(this);
		name_tv = (TextView) findViewById(R.id.name_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		user_iv = (com.aswife.ui.RoundedImageView) findViewById(R.id.user_iv);
		send_red_tv = (TextView) findViewById(R.id.send_red_tv);
		memo_tv = (TextView) findViewById(R.id.memo_tv);
		received_red_btn = (TextView) findViewById(R.id.received_red_btn);
		loading = findViewById(R.id.tran_loading);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ReceiveRedDialogActivity.this.finish();
			}
		});
		received_red_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabling the button blocks repeat taps while a request is pending; openRed
				// turns it back on in every branch, including the empty packet id case.
				received_red_btn.setEnabled(false);
				zProgressHUD.show();
				// The open request starts 500 ms after the tap, with the progress HUD already on
				// screen.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						openRed();
					}
				}, 500);
			}
		});
		memo_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ReceiveRedDialogActivity.this, RedDetailActivity.class);
				intent.putExtra("mReceiveRedEntity", receiveRedEntity);
				startActivity(intent);
				finish();
			}
		});
	}
	private void initData() {
		user_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(receiveRedEntity.custId, 1));
		name_tv.setText(receiveRedEntity.nickName);
		// A packet is claimable only when all three hold: expired is 0, isOpened is 0 and at least
		// one packet is left. For example, expired=0 with isOpened=1 falls into the else branch.
		if (receiveRedEntity.expired==0 && receiveRedEntity.isOpened ==0 && receiveRedEntity.leftPacketsNum>0) {
			if (TextUtils.isEmpty(receiveRedEntity.blessing)) {
				content_tv.setText(R.string.red_default_content);
			}else {
				content_tv.setText(receiveRedEntity.blessing);
			}
		}else {
			// Only expired equal to 1 picks the expired text; every other non-claimable case, such
			// as no packets left, shows the used-up text.
			if (receiveRedEntity.expired==1) {
				send_red_tv.setText(getResources().getString(R.string.red_expired));
			}else {
				send_red_tv.setText(getResources().getString(R.string.red_over));
			}
			if (TextUtils.isEmpty(receiveRedEntity.blessing)) {
				content_tv.setText(R.string.red_default_content);
			}else {
				content_tv.setText(receiveRedEntity.blessing);
			}
			// INVISIBLE keeps the button's space in the layout while the detail link is shown in
			// its place.
			received_red_btn.setVisibility(View.INVISIBLE);
			memo_tv.setVisibility(View.VISIBLE);
		}
	}
	
	private void openRed(){
		// With no entity or an empty packet id, no request is sent and the button and HUD are
		// restored directly.
		String packetsid=receiveRedEntity==null?null:receiveRedEntity.packetsid;
		if (!TextUtils.isEmpty(packetsid)) {
			mRedHandler.openRed(packetsid, new RedHandler.IOpenRedListener() {
				@Override
				public void onOpenRed(int status,String msg, ReceiveRedEntity mReceiveRedEntity) {
					received_red_btn.setEnabled(true);
					zProgressHUD.dismiss();
					// A zero status replaces this dialog with the detail screen for the entity
					// returned by the open call, not the one passed in; otherwise the dialog stays
					// open so the user can retry.
					if (status == 0) {
						Intent intent = new Intent(ReceiveRedDialogActivity.this, RedDetailActivity.class);
						intent.putExtra("mReceiveRedEntity", mReceiveRedEntity);
						startActivity(intent);
						finish();
					}else {
						QYXApplication.showToast(msg);
					}
				}
			});
		}else {
			received_red_btn.setEnabled(true);
			zProgressHUD.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}
}
