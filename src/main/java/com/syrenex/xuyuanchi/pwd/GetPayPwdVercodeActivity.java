/*
 * Screen where the user enters an SMS verification code to finish one of two actions. The intent's
 * "type" extra chooses the action: type 1 resets the pay password with the "new_pay_pwd" extra,
 * and any other value adds a bank card using the card number, bank name and account name extras. A
 * 60-second countdown starts on creation and again after each successful resend, and the resend
 * button stays disabled while it runs. Submitting shows a progress HUD. On a status of 0 the
 * server call closes the screen, and the bank-card path also sends a refresh broadcast first.
 */
package com.syrenex.xuyuanchi.pwd;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ShortMsgCode;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.login.LoginAndRegisterHandle;
import com.syrenex.xuyuanchi.activity.personl.UpdatePersonInfoCommonHandle;
import com.syrenex.xuyuanchi.bankcard.BankCardHandle;
import com.syrenex.xuyuanchi.widget.ZProgressHUD;

public class GetPayPwdVercodeActivity extends BaseActivity {
	private ZProgressHUD mZProgressHUD;
	private EditText verification_code_edit;
	private Button get_verification_code_btn;
	private String new_pay_pwd;
	private int type;
	private String bankCard;
	private String bankName;
	private String accountname;
	/**
	 * Counts down 60 seconds in one-second ticks and writes the remaining whole seconds into the
	 * button label. With 59 500 ms left, it shows "(59)".
	 */
	CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onFinish() {
			// When the countdown ends, the button is enabled again and gets back its normal
			// background and plain label.
			get_verification_code_btn.setEnabled(true);
			get_verification_code_btn.setBackgroundResource(R.drawable.button_bg_normal);
			get_verification_code_btn.setText(getResources().getString(
				R.string.send_code));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_verification_code_btn.setText(getResources().getString(
				R.string.send_code)
				+ "(" + millisUntilFinished / 1000 + ")");

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay_vercode_layout);
		// A missing extra defaults to 1, which is the pay-password reset path.
		type = getIntent().getIntExtra("type", 1);
		if(type == 1){
			new_pay_pwd = getIntent().getStringExtra("new_pay_pwd");
		}else{
			bankCard = getIntent().getStringExtra("bankCard");
			bankName = getIntent().getStringExtra("bankName");
			accountname = getIntent().getStringExtra("accountname");
		}
		initView();
		initListener();
		backListener();
		initTimer();
	}
	
	/**
	 * Runs on creation and after each successful resend. Calling start again restarts the
	 * countdown from 60 seconds.
	 */
	private void initTimer() {
		if (timer != null) {
			timer.start();
		}
		get_verification_code_btn.setEnabled(false);
		get_verification_code_btn.setBackgroundResource(R.drawable.botton_shape_bg_gray);
	}

	@Override
	protected void initView() {
		mZProgressHUD = new ZProgressHUD(this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.four_verification_code);
		verification_code_edit = (EditText)findViewById(R.id.verification_code_edit);
		get_verification_code_btn = (Button)findViewById(R.id.get_verification_code_btn);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String verCode = verification_code_edit.getText().toString();
				// On the reset path the request is sent only when both the code and the new
				// password are non-empty. Otherwise the tap does nothing.
				if(type == 1){
					if(!TextUtils.isEmpty(verCode) && !TextUtils.isEmpty(new_pay_pwd)){
						resetPayPwd(verCode);
					}
				}else{
					addBankCard(bankCard, bankName, accountname, verCode);
				}
			}
		});
		get_verification_code_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new code is requested for the logged-in user's mobile number.
				getRegisterCaptcha(QYXApplication.getUserMobilePhone());
			}
		});
	}
	
	private void getRegisterCaptcha(String phoneNum) {
		LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();
		loginAndRegisterHandle.getRegisterCaptcha(phoneNum, ShortMsgCode.PAY_PWD_CODE,
				new LoginAndRegisterHandle.IRegisterCaptchaResultListener() {

					@Override
					public void onRegisterCaptchaResult(int status, String msg, String vercode) {
						// Status 0 means the code was sent, so the countdown restarts. On failure
						// the button stays as it was and the server message, if any, is shown.
						if (status == 0) {
							initTimer();
						} else {
							if (!TextUtils.isEmpty(msg))
								QYXApplication.showToast(msg);
						}
					}
				});
	}

	private void resetPayPwd(String verCode){
		mZProgressHUD.show();
		UpdatePersonInfoCommonHandle.resetPayPwd(new_pay_pwd, verCode, new UpdatePersonInfoCommonHandle.ISetPayPwdResultListener() {
			
			@Override
			public void onPayPwdResult(int status, String msg) {
				// The HUD is dismissed and any message shown whatever the status. The screen
				// closes only on status 0, so after a failure the user can retry.
				mZProgressHUD.dismiss();
				if(!TextUtils.isEmpty(msg)){	
					QYXApplication.showToast(msg);
				}
				if(status == 0){
					finish();
				}
			}
		});
	}
	private void addBankCard(String bankCardNum, String bankname, String accountname, String vercode){
		mZProgressHUD.show();
		BankCardHandle.addBankCard(bankCardNum, bankname, accountname, vercode, 
				new BankCardHandle.IBankCardListener() {
			
			@Override
			public void onBankCardResult(int status, String msg) {
				mZProgressHUD.dismiss();
				if(!TextUtils.isEmpty(msg)){	
					QYXApplication.showToast(msg);
				}
				if(status == 0){
					// The broadcast goes out before finish so listeners are told of the new card
					// as this screen closes.
					sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_BANK_CARD));
					finish();
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		// Stops the countdown so no tick or finish updates the button after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
}
