/*
 * Drives a phone-number sign-up screen that also serves as a password-reset screen, chosen by the
 * boolean intent extra "is_register". The register button checks the fields locally, then hands
 * off to LoginAndRegisterHandle for either registration or a reset. In register mode the code
 * button first checks that the number is not yet registered, then requests an SMS code. Each
 * network call shows the shared loading view, and its callback hides it again through myHandler. A
 * successful code request starts the 60-second timer that keeps the code button disabled, and
 * onDestroy cancels that timer.
 */
package com.syrenex.xuyuanchi.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ShortMsgCode;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.PushServiceConn;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.activity.WebViewActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;

/**
 * 描述：注册页面
 */
public class RegisterActivity extends BaseActivity {
	private EditText account_edit, pwd_edit, verification_code_edit, nick_name_et;
	private RelativeLayout name_layout;
	private Button register_btn, get_verification_code_btn;
	private boolean is_register = true;// true为注册，不为true为忘记密码
	private LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();
	private View loading;
	
	/**
	 * Message 0 hides the loading view. Callbacks send this message instead of touching the view,
	 * so the hide runs on the thread that created this handler, which is the UI thread that builds
	 * the activity.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_register_layout);
		// A missing extra means register mode. It is read before initView so that the reset-mode
		// layout changes are applied.
		is_register = getIntent().getBooleanExtra("is_register", true);// true为注册，不为true为忘记密码
		initView();
		backListener();
		initListener();
	}
	@Override
	protected void initView() {
		((TextView)findViewById(R.id.agreement_tv)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
		name_layout = (RelativeLayout) findViewById(R.id.name_layout);
		loading = findViewById(R.id.loading);
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.register));
		/** 有数据的编辑控件 **/
		account_edit = (EditText)findViewById(R.id.account_edit);
		pwd_edit = (EditText)findViewById(R.id.pwd_edit);
		verification_code_edit = (EditText)findViewById(R.id.verification_code_edit);
		nick_name_et = (EditText)findViewById(R.id.nick_name_et);
		register_btn = (Button)findViewById(R.id.register_btn);
		get_verification_code_btn = (Button)findViewById(R.id.get_verification_code_btn);
		// Reset mode renames the title and the button, and hides the nickname row and the
		// agreement link, because a reset takes no nickname.
		if (!is_register) {
			((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.reset_pwd));// 忘记密码
			register_btn.setText(getResources().getString(R.string.sure));
			name_layout.setVisibility(View.GONE);
			findViewById(R.id.agreement_tv).setVisibility(View.GONE);
		}
	}
	@Override
	protected void initListener() {
		findViewById(R.id.agreement_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
				intent.putExtra("url", APIConfiguration.getBaseUrl() + "usernotice.html");
				startActivity(intent);
			}
		});
		
		nick_name_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = nick_name_et.getText().toString();
				// Truncation needs both checks to pass: Utils.String_length must exceed 30 and the
				// char count must exceed 15. The text is then cut to its first 15 chars and the
				// cursor moved to the end. setText fires this watcher again, but 15 chars no
				// longer exceeds 15, so the cutting stops there.
				if (Utils.String_length(content)>30) {
					if (content.length()>15) {
						nick_name_et.setText(content.substring(0, 15));
						nick_name_et.setSelection(nick_name_et.getText().toString().length());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account_name= account_edit.getText().toString();
				String nick_name = nick_name_et.getText().toString();
				String account_pwd = pwd_edit.getText().toString();
				String verification_code = verification_code_edit.getText().toString();
				// Account, password and code must all be non-empty; otherwise chekInfo reports the
				// first one that is missing.
				if (!TextUtils.isEmpty(account_name)&&!TextUtils.isEmpty(account_pwd)&&!TextUtils.isEmpty(verification_code)) {
					if (!checkPwdLength(account_pwd)) {
						QYXApplication.showToast(getResources().getString(R.string.pwd_length));
					}else{
						// True when the password contains a whitespace character between others,
						// e.g. "abc 1234", or is one whitespace character alone.
						boolean mat = account_pwd.matches("^(\\s|.*\\s+.*)$");
						if (mat) {
							QYXApplication.showToast(getResources().getString(R.string.phone_and_pwd_not_null));
						}else{
							// Byte count equals char count only when every character encodes to
							// one byte. With the platform's UTF-8 default, "abc中def" has 7 chars
							// but 9 bytes and is rejected.
							if (account_pwd.getBytes().length == account_pwd.length()) {
								if (is_register) {// 注册
									if (!TextUtils.isEmpty(nick_name)) {
										// Register mode accepts only a number of exactly 11
										// characters that begins with "1". Reset mode skips both
										// this check and the nickname check.
										if (account_name.startsWith("1")&&account_name.length()==11) {
											register(account_name, account_pwd, nick_name, verification_code);
										}else{
											QYXApplication.showToast(getResources().getString(R.string.phone_number_error));
										}
									}
								}else{
									updatePwd(account_name, verification_code, account_pwd);// 忘记密码
								}
							}else{
								QYXApplication.showToast(getResources().getString(R.string.pwd_can_not_contain_chinese_characters));
							}
						}
					}
				}else{
					chekInfo(account_name,verification_code,account_pwd);
				}
			}
		});
		
		get_verification_code_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account_name= account_edit.getText().toString();
				// In register mode the number is first checked as unregistered, and
				// CheckMobileIsRegister then requests the code itself. Reset mode requests a code
				// right away with the retrieve-password template.
				if (!TextUtils.isEmpty(account_name)) {
					if (is_register) {
						CheckMobileIsRegister(account_name);// 注册 先验证该手机号是否已经注册
					}else{
						getRegisterCaptcha(account_name,ShortMsgCode.RETRIEVE_PWD_CODE);
					}
				}else{
					QYXApplication.showToast(getResources().getString(R.string.phone_number_error));
				}
			}
		});
	}

	/******************************** UI END *********************************/
	
	/**
	 * 发送验证码
	 */
	private void getRegisterCaptcha(String phoneNum, int tplid){
		// The loading view stays visible until the callback posts message 0.
		loading.setVisibility(View.VISIBLE);
		loginAndRegisterHandle.getRegisterCaptcha(phoneNum, tplid, new LoginAndRegisterHandle.IRegisterCaptchaResultListener() {
			@Override
			public void onRegisterCaptchaResult(int status, String msg,
					String vercode) {
				myHandler.sendEmptyMessage(0);
				// Status 0 means the code was sent. The countdown starts, and the button stays
				// disabled and grey until the timer's onFinish restores it.
				if (status == 0) {
					if (timer != null) {
						timer.start();
					}
					get_verification_code_btn.setEnabled(false);
					get_verification_code_btn.setBackgroundResource(R.drawable.botton_shape_bg_gray);
				}else{
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				}
			}
			
		});
	}
	
	/**
	 * 执行注册网络请求
	 */
	private void register(String mobile_phone,String pwd,String nickname,String phone_validate_code){
		loading.setVisibility(View.VISIBLE);
		loginAndRegisterHandle.registerApp(mobile_phone, pwd, nickname, phone_validate_code,
				new LoginAndRegisterHandle.ILoginResultListener() {
			
			@Override
			public void onLoginResult(int status, String msg,
					QYXUserEntity mQyxUserEntity) {
				myHandler.sendEmptyMessage(0);
				if (status == 0) {
					// Only a user entity with status 0 or 1 moves on. The push connection starts
					// before the main tab screen opens, and finish() removes this screen from the
					// back stack. A status-0 reply with any other entity leaves the screen
					// unchanged.
					if (mQyxUserEntity != null&&(mQyxUserEntity.status == 1||mQyxUserEntity.status == 0)) {
						PushServiceConn.getInstance(RegisterActivity.this).startConn();
						Intent intent = new Intent(RegisterActivity.this, TabMenuActivity.class);
						startActivity(intent);
						finish();
					}
				}else{
					QYXApplication.showToast(msg);
				}
			}
		});
	}
	
	/**
	 * 忘记密码重置
	 */
	private void updatePwd(String mobile_phone,String phone_validate_code,String new_password){
		loading.setVisibility(View.VISIBLE);
		loginAndRegisterHandle.resetPwd(mobile_phone, phone_validate_code, new_password, new LoginAndRegisterHandle.IResetPwdResultListener() {
			
			@Override
			public void onResult(int status, String msg) {
				myHandler.sendEmptyMessage(0);
				// The server message is shown on both success and failure. On success the login
				// screen opens while this screen stays open.
				if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
				if (status == 0) {
					Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 注册前先验证手机号是否注册过
	 */
	private void CheckMobileIsRegister(final String mobile_phone){
		loading.setVisibility(View.VISIBLE);
		loginAndRegisterHandle.checkMobileIsRegister(mobile_phone, new LoginAndRegisterHandle.IResetPwdResultListener() {
			
			@Override
			public void onResult(int status, String msg) {
				myHandler.sendEmptyMessage(0);
				// Only a free number leads to a registration code request. This call and
				// getRegisterCaptcha each show and hide the loading view on their own.
				if (status == 0) {// 通过
					getRegisterCaptcha(mobile_phone,ShortMsgCode.REGISTER_CODE);
				}else{
					QYXApplication.showToast(msg);
				}
			}
		});
	}
	
	/**
	 * Reports only the first empty field, in the order account, verification code, password. It is
	 * called only when at least one of them is empty.
	 */
	private void chekInfo(String account,String verificationCode,String pwd){
		if (TextUtils.isEmpty(account)) {
			QYXApplication.showToast(getResources().getString(R.string.phone_number_error));
		}else if (TextUtils.isEmpty(verificationCode)) {
			QYXApplication.showToast(getResources().getString(R.string.code_number_not_null));
		}else if (TextUtils.isEmpty(pwd)) {
			QYXApplication.showToast(getResources().getString(R.string.pwd_not_null));
		} 
	}
	
	// 验证码倒计时
	CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long l) {
			get_verification_code_btn.setText(getResources().getString(R.string.send_code)+"("+l/1000+")");
		}

		@Override
		public void onFinish() {
			// Re-enables the button that getRegisterCaptcha disabled and restores its normal
			// background and label.
			get_verification_code_btn.setEnabled(true);
			get_verification_code_btn.setBackgroundResource(R.drawable.button_bg_normal);
			get_verification_code_btn.setText(getResources().getString(R.string.send_code));
		}
	};
	
	/**
	 * Accepts 6 to 16 characters inclusive: 5 fails, 6 and 16 pass, 17 fails.
	 */
	private boolean checkPwdLength(String pwd){
		if (pwd.length()<6||pwd.length()>16) {
			return false;
		}
		return true;
	}
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		// Cancelling stops further ticks from updating the button after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
}
