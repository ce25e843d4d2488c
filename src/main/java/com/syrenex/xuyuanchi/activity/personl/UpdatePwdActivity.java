/*
 * Change-login-password screen whose title-bar confirm button validates three fields and, if they
 * pass, sends the old, new and confirmation passwords to the server. Validation runs in a fixed
 * order (all-empty, then length, then content) and stops at the first failure with a toast. While
 * a request is in flight, the confirm button is disabled and a loading view is shown. The response
 * either re-enables the button or closes the screen, and the loading view is hidden through
 * myHandler.
 */
package com.syrenex.xuyuanchi.activity.personl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.invokeitems.person.UpdatePwdInvokItem;

public class UpdatePwdActivity extends BaseActivity{

	private EditText old_pwd_edit;
	private EditText new_pwd_edit_one;
	private EditText new_pwd_edit_two;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd_layout);
		QYXApplication.getInstance().addActivity(this);
		initView();
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(getResources().getString(R.string.update_pwd));
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setText(getResources().getString(R.string.sure));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		old_pwd_edit = (EditText)findViewById(R.id.old_pwd_edit);
		new_pwd_edit_one = (EditText)findViewById(R.id.new_pwd_edit_one);
		new_pwd_edit_two = (EditText)findViewById(R.id.new_pwd_edit_two);
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String old_pwd = old_pwd_edit.getText().toString();
				String new_pwd = new_pwd_edit_one.getText().toString();
				String confirmPassword = new_pwd_edit_two.getText().toString();
				// Fires only when all three fields are empty. A single empty field falls through
				// to the length check, which rejects it because 0 is below 6.
				if(TextUtils.isEmpty(old_pwd) && TextUtils.isEmpty(new_pwd) &&
						TextUtils.isEmpty(confirmPassword) ){
					QYXApplication.showToast(getResources().getString(R.string.pwd_not_null));
					return;
				}

				if(!checkPwdLength(old_pwd)|| 
						!checkPwdLength(new_pwd) || 
						!checkPwdLength(confirmPassword)){
					QYXApplication.showToast(getResources().getString(R.string.pwd_length));
					return;
				}

				boolean ok = checkPwd(old_pwd, new_pwd, confirmPassword);

				if(ok){
					// Disabled before sending so repeated taps cannot queue a second request.
					// Every outcome except status 0 re-enables it.
					findViewById(R.id.title_right_layout).setEnabled(false);
					updatePwd(old_pwd, new_pwd, confirmPassword);
				}
			}
		});
	}

	private void updatePwd(String oldPwd,String newPwd,String confirmPassword){
		loading.setVisibility(View.VISIBLE);
		UpdatePwdInvokItem updatePwdInvokItem = new UpdatePwdInvokItem(oldPwd, newPwd, confirmPassword);
		HttpRequestAsyncTaskQueue.getInstance().AddTask((new HttpTextAsyncTask(updatePwdInvokItem))
				.SetRequestType(0), new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache,
							String szRequestResult) {
						// The loading view is hidden first on every success path, whatever the
						// status.
						myHandler.sendEmptyMessage(0);
						UpdatePwdInvokItem updatePwdInvokItem = (UpdatePwdInvokItem) invokeItem;
						UpdatePwdInvokItem.UpdatePwdInvokItemResult output = updatePwdInvokItem.getOutput();
						if (output != null) {
							// The server message is shown for both accepted and rejected changes.
							// Status 0 closes the screen; any other status or a missing output
							// leaves the form open for another try.
							if (!TextUtils.isEmpty(output.msg)) {
								QYXApplication.showToast(output.msg);
							}
							if (output.status == 0) {
								finish();
							} else {
								findViewById(R.id.title_right_layout).setEnabled(true);
							}
						} else {
							findViewById(R.id.title_right_layout).setEnabled(true);
						}
					}
					@Override
					public void OnProgress(long allsize, long recevicesize) {

					}
					@Override
					public void OnFail(boolean isCache, String strReason) {
						findViewById(R.id.title_right_layout).setEnabled(true);
						myHandler.sendEmptyMessage(0);
						QYXApplication.showToast(strReason);

					}
				});
	}

	/**
	 * Accepts 6 to 16 characters inclusive: lengths 5 and 17 fail, while 6 and 16 pass.
	 */
	private boolean checkPwdLength(String pwd){
		if (pwd.length() < 6 || pwd.length() > 16) {
			return false;
		}
		return true;
	}
	// 检查两次密码是否相同
	private boolean checkPwd(String old_pwd,String new_pwd, String confirmPassword) {
		// Each check shows its own toast, and the method returns false at the first failure. A
		// string whose default-charset byte count differs from its char count is rejected. For
		// example, "abc" is 3 chars and 3 bytes, while "ab中" is 3 chars but 5 bytes in UTF-8,
		// Android's default. The same-as-old check is reached only once new and confirm match.
		boolean ok = false;
		if(old_pwd.getBytes().length != old_pwd.length()){
			QYXApplication.showToast(getResources().getString(R.string.old_pwd_can_not_contain_chinese_characters));
		}
		else if(new_pwd.getBytes().length != new_pwd.length()){
			QYXApplication.showToast(getResources().getString(R.string.new_pwd_can_not_contain_chinese_characters));
		}
		else if(confirmPassword.getBytes().length != confirmPassword.length()){
			QYXApplication.showToast(getResources().getString(R.string.sure_pwd_can_not_contain_chinese_characters));
		}
		else if (!new_pwd.equals(confirmPassword)) {
			QYXApplication.showToast(getResources().getString(R.string.two_pwd_not_same));
		}else if(new_pwd.equals(confirmPassword) && new_pwd.equals(old_pwd)){
			QYXApplication.showToast(getResources().getString(R.string.new_old_pwd_same));
		}
		else {
			ok =true;
		}
		return ok;
	}
	/**
	 * Message 0 hides the loading view. The null check covers a message arriving before initView
	 * has assigned the view.
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(loading != null)
					loading.setVisibility(View.GONE);
				break;
			}
		}

	};
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
