/*
 * Collects a new pay password from a PasswordView and then requests an SMS code for the user's
 * stored mobile number. A loading view shows while the request is pending. If the request
 * succeeds, a one-button dialog names the phone number. Confirming it opens
 * GetPayPwdVercodeActivity with type 1 and the password, then closes this screen. If the request
 * fails, loading is hidden and the server message is shown.
 */
package com.syrenex.xuyuanchi.pwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ShortMsgCode;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.login.LoginAndRegisterHandle;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.callback.OnPasswordInputFinish;
import com.syrenex.xuyuanchi.views.PasswordView;
import com.syrenex.xuyuanchi.widget.DialogUtility;

import java.text.MessageFormat;

/**
 * 设置 : 支付密码 
 *
 */
public class SetPayPwdActivity extends BaseActivity {

	private View loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_update_pay_pwd_layout);
		initView();
		initListener();
		backListener();
	}
	
	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.pay_pwd);
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {
		final PasswordView pwdView = (PasswordView)findViewById(R.id.password_layout);
		pwdView.setOnFinishInput(false, new OnPasswordInputFinish() {
			
			@Override
			public void inputFinish() {
				final String payPwd = pwdView.getStrPassword();
				// Called when input is complete. An empty password starts no request.
				if(!TextUtils.isEmpty(payPwd)){
					setPayPwd(payPwd);
				}
			}
		});
	}
	
	private void setPayPwd(String payPwd){
		loading.setVisibility(View.VISIBLE);
		String phoneNum = QYXApplication.getUserMobilePhone();
		// With no stored phone number, no request is made.
		if(!TextUtils.isEmpty(phoneNum)){
			getRegisterCaptcha(payPwd, phoneNum);
		}
	}
	
	private void showDialog(final String payPwd){
		// The send_vercode string is formatted with the user's phone number as its argument.
		String send_vercode = MessageFormat.format(getResources().getString(R.string.send_vercode), QYXApplication.getUserMobilePhone());
		DialogUtility.showSingleBtnDialog(SetPayPwdActivity.this, send_vercode, R.string.sure, true, new IOnBottomDialogListener() {
			
			@Override
			public void onClicked() {
				Intent intent = new Intent(SetPayPwdActivity.this, GetPayPwdVercodeActivity.class);
				intent.putExtra("new_pay_pwd", payPwd);
				// Type 1 makes the next screen reset the pay password with the value passed here.
				intent.putExtra("type", 1);
				startActivity(intent);
				// Closing this screen means going back from the code screen skips the password
				// entry.
				finish();
			}
		});
	}
	
	
	private void getRegisterCaptcha(final String payPwd, String phoneNum) {
		LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();
		loginAndRegisterHandle.getRegisterCaptcha(phoneNum, ShortMsgCode.PAY_PWD_CODE,
				new LoginAndRegisterHandle.IRegisterCaptchaResultListener() {

					@Override
					public void onRegisterCaptchaResult(int status, String msg, String vercode) {
						// On success loading stays visible and the dialog opens. Only the failure
						// branch hides it.
						if (status == 0) {
							showDialog(payPwd);
						} else {
							loading.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(msg))
								QYXApplication.showToast(msg);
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
		super.onDestroy();
	}
}
