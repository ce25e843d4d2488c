/*
 * Runs the login screen. It fills in the last saved phone number, checks the typed account and
 * password on the device, then passes them to LoginAndRegisterHandle.loginApp and acts on the
 * result. While the request runs, a progress HUD is shown and the login button is disabled. The
 * result callback re-enables the button and posts message 0 to myHandler, which dismisses the HUD.
 * An accepted login opens TabMenuActivity and closes this screen, a non-zero status opens the
 * password-error dialog, and both the register button and the forgot-password sheet lead to
 * RegisterActivity.
 */
package com.syrenex.xuyuanchi.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.PushServiceConn;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.widget.BottomDialog;
import com.syrenex.xuyuanchi.widget.MyDialog;
import com.syrenex.xuyuanchi.widget.RoundImageView;
import com.syrenex.xuyuanchi.widget.ZProgressHUD;

public class LoginActivity extends BaseActivity {
	private LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();
	private EditText account_edit, pwd_edit;
	private Button Login_btn;
	private ZProgressHUD zProgressHUD = null;

	private RoundImageView logo_avatar;

	/**
	 * Built with the activity, so it uses the main thread's looper. The login callback posts
	 * message 0 here to hide the HUD rather than dismissing it directly.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			if (arg0.what == 0) {
				if (zProgressHUD != null) {
					zProgressHUD.dismiss();
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in the application's activity list here and removed in onDestroy, so the two
		// calls must stay paired.
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login_layout);
		initView();
		initListener();

		// Prefills the account field with the phone number that loginApp or registerApp saved
		// after a successful call, and puts the cursor after the last digit.
		String phoneNum = QYXApplication.getUserMobilePhone();
		if (!TextUtils.isEmpty(phoneNum)) {
			account_edit.setText(phoneNum);
			account_edit.setSelection(phoneNum.length());
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		zProgressHUD = ZProgressHUD.getInstance(this);
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText(getResources().getString(R.string.login));
		account_edit = (EditText) findViewById(R.id.account_edit);
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		Login_btn = (Button) findViewById(R.id.login_btn);
		findViewById(R.id.back_layout).setVisibility(View.GONE);
		logo_avatar = (RoundImageView) findViewById(R.id.logo_avatar);
		// The avatar is requested only when a customer id is already known; with an empty id the
		// view keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(QYXApplication.getCustId()))
			logo_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1));
	}

	@Override
	protected void initListener() {
		findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		Login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in a fixed order, and each failure shows one toast and returns, so
				// only the first problem is reported.
				boolean is_have_network = Utils.isNetworkConnected(QYXApplication.getAppContext());
				if (!is_have_network) {
					QYXApplication.showToast(R.string.no_network);
					return;
				}
				String account = account_edit.getText().toString();
				String pwd = pwd_edit.getText().toString();
				
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
					QYXApplication.showToast(getResources().getString(R.string.phone_and_pwd_not_null));
					return;
				}
				// The emptiness check above lets a password of only spaces, such as "   ",
				// through; trimming catches that case with its own message.
				if (TextUtils.isEmpty(pwd.trim())) {
					QYXApplication.showToast(getResources().getString(R.string.pwd_not_null));
					return;
				}
				// Under Android's default UTF-8 charset, any non-ASCII character takes more than
				// one byte. So "abc" gives 3 bytes for 3 chars and passes, while a password
				// containing a Chinese character gives more bytes than chars and is rejected.
				if (pwd.getBytes().length != pwd.length()) {
					QYXApplication
							.showToast(getResources().getString(R.string.pwd_can_not_contain_chinese_characters));
					return;
				}

				// Matches a single whitespace character or any string containing whitespace: "ab
				// cd" matches and is rejected, "abcd" does not.
				boolean mat = pwd.matches("^(\\s|.*\\s+.*)$");
				if (mat) {
					QYXApplication.showToast(getResources().getString(R.string.pwd_can_not_contain_space));
					return;
				}
				if (!checkPwdLength(pwd)) {
					QYXApplication.showToast(getResources().getString(R.string.pwd_length));
					return;
				}

				// login
				login(account, pwd);
				Utils.hideSoftKeyboard(pwd_edit);
			}
		});

		// forget pwd
		findViewById(R.id.forget_pwd_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// alert then go RegisterActivity(is_register:false).
				forgetPwdDialog();
			}
		});

	}

	private void login(final String account, final String pwd) {
		// The button stays disabled until the callback runs, so a second tap cannot start another
		// request while one is pending.
		zProgressHUD.show();
		Login_btn.setEnabled(false);
		loginAndRegisterHandle.loginApp(account, pwd, new LoginAndRegisterHandle.ILoginResultListener() {

			@Override
			public void onLoginResult(int status, String msg, QYXUserEntity mQyxUserEntity) {
				Login_btn.setEnabled(true);

				myHandler.sendEmptyMessage(0);
				// Server status 0 still needs a user whose status is 0 or 1 before moving on;
				// otherwise the server message is shown if there is one. Any non-zero status,
				// including the -1 that LoginAndRegisterHandle gives for request failures or an
				// unparsed reply, opens the password-error dialog.
				if (status == 0) {
					if (mQyxUserEntity != null && (mQyxUserEntity.status == 1 || mQyxUserEntity.status == 0))
						startChat();
					else if (!TextUtils.isEmpty(msg))
						QYXApplication.showToast(msg);
				} else {
					pwdErrorDialog();
				}
			}
		});
	}

	/**
	 * Bottom sheet with a single action, which opens RegisterActivity with is_register set to
	 * false.
	 */
	private void forgetPwdDialog() {
		BottomDialog.showBottomDialog(this, getResources().getString(R.string.found_pwd_by_phone), null, getResources()
				.getString(R.string.cancel), getResources().getColor(R.color.the_main_color_selected),
				new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
						intent.putExtra("is_register", false);
						startActivity(intent);
					}
				}, null);
	}

	/**
	 * The positive button only closes the dialog; the negative one closes it and then opens the
	 * forgot-password sheet.
	 */
	private void pwdErrorDialog() {
		MyDialog.Builder alertDialog = new MyDialog.Builder(LoginActivity.this);
		alertDialog.setMessage(getResources().getString(R.string.pwd_error));
		alertDialog.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton(getResources().getString(R.string.forget_pwd),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						forgetPwdDialog();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Accepts 6 to 16 characters inclusive: "abcde" (5) fails, "abcdef" (6) passes, and a
	 * 17-character password fails.
	 */
	private boolean checkPwdLength(String pwd) {
		if (pwd.length() < 6 || pwd.length() > 16)
			return false;

		return true;
	}

	/**
	 * Starts the push connection before switching screens. finish() removes the login screen, so
	 * Back from the tab menu does not return to it.
	 */
	private void startChat() {
		PushServiceConn.getInstance(this).startConn();
		// login success, then goto next UI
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
