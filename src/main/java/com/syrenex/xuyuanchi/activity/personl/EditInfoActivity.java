/*
 * Edits one text field of the user's profile. update_type picks the server field name and the
 * label in initView. The save button trims the text and sends it through
 * UpdatePersonInfoCommonHandle. On status 0 it updates the application's cached nickname or
 * signature, returns the text under "result" and closes. The loading view stays visible while the
 * request is in flight.
 */
package com.syrenex.xuyuanchi.activity.personl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.callback.OnCommonCallBack;
import com.syrenex.xuyuanchi.invokeitems.person.UpdateInfoInvokItem;

/**
 * Edits one text of my profile, chosen by "update_type": 1 the nickname, 2 the email, 5 the
 * signature, 6 the age. Saves it with saveCustInfoByField and returns the text under "result".
 */
public class EditInfoActivity extends BaseActivity {

	private EditText edit_info;
	private short update_type;
	private String field;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_edit_group_info_layout);
		// A missing extra gives 0, which falls into the age branch below, just like any value
		// other than 1, 2 or 5.
		update_type = getIntent().getShortExtra("update_type", (short) 0);
		initView();
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		int name;
		if (update_type == 1) {
			field = "nickname";
			name = R.string.nick_name;
		} else if (update_type == 2) {
			field = "email";
			name = R.string.email;
		} else if (update_type == 5) {
			field = "signature";
			name = R.string.signature;
		} else {
			field = "age";
			name = R.string.age;
		}
		((TextView) findViewById(R.id.title_textview)).setText(name);
		((TextView) findViewById(R.id.intro)).setText(name);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.save);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		// loading is an inherited field; the save callbacks show and hide it.
		loading = findViewById(R.id.loading);
		edit_info = (EditText) findViewById(R.id.edit_group_info);
		String oldStr = getIntent().getStringExtra("oldStr");
		// A missing or empty old value leaves the box empty; otherwise the cursor is placed after
		// the old text.
		if (!TextUtils.isEmpty(oldStr)) {
			edit_info.setText(oldStr);
			edit_info.setSelection(oldStr.length());
		}
		Utils.showSoftKeyboard(edit_info);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.clear_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_info.setText("");
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String value = edit_info.getText().toString().trim();
				// Only the nickname must be non-empty; an empty email, signature or age is sent as
				// it is after trimming.
				if (update_type == 1 && TextUtils.isEmpty(value)) {
					QYXApplication.showToast(R.string.the_content_not_null);
					return;
				}
				loading.setVisibility(View.VISIBLE);
				UpdatePersonInfoCommonHandle.udpatePersonInfo(field, value, new OnCommonCallBack() {
					@Override
					public void onSuccess(Object result) {
						loading.setVisibility(View.GONE);
						UpdateInfoInvokItem.UpdateInfoInvokItemResult results = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) result;
						// A null result hides the spinner but shows nothing and leaves the screen
						// open.
						if (results == null) {
							return;
						}
						QYXApplication.showToast(results.msg);
						// With a non-zero status only the server's message is shown, and the
						// screen stays open for another try.
						if (results.status == 0) {
							// Only the nickname and the signature are copied into the
							// application's state; email and age come back to the caller only
							// through "result".
							if (update_type == 1) {
								QYXApplication.setCustName(value);
							} else if (update_type == 5) {
								QYXApplication.config.setUserSignature(value);
							}
							Intent data = new Intent();
							data.putExtra("result", value);
							setResult(RESULT_OK, data);
							Utils.hideSoftKeyboard(edit_info);
							finish();
						}
					}

					@Override
					public void onFailed(String error) {
						loading.setVisibility(View.GONE);
						QYXApplication.showToast(error);
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
