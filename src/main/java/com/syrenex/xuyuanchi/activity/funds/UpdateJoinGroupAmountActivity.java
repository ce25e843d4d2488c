/*
 * A screen that runs in one of two modes, chosen by whether the intent carries a non-empty
 * "cust_ids" extra. With cust_ids, it changes its title and button text, creates a funds group
 * through GroupMangerHandler with the typed amount, and opens ChatActivity on the new chat id.
 * Without them, it sets the existing chat's amount through FundsHandle.setGroupFundsAmount and
 * returns RESULT_OK. Both paths show the loading view until their callback runs, and a non-zero
 * status only shows the server message.
 */
package com.syrenex.xuyuanchi.activity.funds;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.group.AddGroupMemberActivity;
import com.syrenex.xuyuanchi.activity.group.GroupMangerHandler;

/**
 * 修改入群资金
 * 
 * 
 */
public class UpdateJoinGroupAmountActivity extends BaseActivity {

	private Button	comfirm_btn;

	private EditText	amount_et;

	private View		loading;
	
	private String chat_id;
	
	private String cust_ids;
	
	private String chat_name;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_update_join_group_amount_layout);
		
		// Each extra is read only if present. Missing ones stay null, and initView uses cust_ids
		// to pick the mode.
		if (getIntent() != null) {
			if (getIntent().hasExtra("chat_name")) {
				chat_name = getIntent().getStringExtra("chat_name");
			}
			if (getIntent().hasExtra("cust_ids")) {
				cust_ids = getIntent().getStringExtra("cust_ids");
			}
			if (getIntent().hasExtra("chat_id")) {
				chat_id = getIntent().getStringExtra("chat_id");
			}
		}
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.update_join_group_amount);
		comfirm_btn = (Button) findViewById(R.id.comfirm_btn);
		amount_et = (EditText) findViewById(R.id.amount_et);
		loading = findViewById(R.id.loading);
		
		// A non-empty cust_ids switches the screen to group-creation wording.
		if (!TextUtils.isEmpty(cust_ids)) {
			((TextView) findViewById(R.id.title_textview))
			.setText(R.string.set_join_group_amount);
			comfirm_btn.setText(R.string.start_group_chat);
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Utils.hideSoftKeyboard(amount_et);
						
						finish();
						
					}
				});
		amount_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkBtnStatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		comfirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String amount = amount_et.getText().toString();
				
				// Creation needs both an amount and cust_ids. Every other combination takes the
				// update path with chat_id.
				if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(cust_ids)) {
					createFundsGroup(amount);
				}else {
					setGroupFundsAmount(amount);
				}
			}
		});
	}

	private void checkBtnStatus() {
		String amount = amount_et.getText().toString();
		if (!TextUtils.isEmpty(amount)) {
			comfirm_btn.setBackgroundResource(R.drawable.button_bg_normal);
			comfirm_btn.setEnabled(true);
		} else {
			comfirm_btn.setEnabled(false);
			comfirm_btn.setBackgroundResource(R.drawable.button_bg_gray);
		}
	}
	
	private void createFundsGroup(String amount) {
		loading.setVisibility(View.VISIBLE);
		GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
		// The chat_name read from the intent is overwritten here, so createGroup always receives
		// the funds_group resource string.
		chat_name = getResources().getString(R.string.funds_group);
		mGroupMangerHandler.createGroup(chat_name, cust_ids, amount, new GroupMangerHandler.IGroupManagerResultListener() {
			
			@Override
			public void onGroupManagerResult(int status, String msg, String chatId) {
				loading.setVisibility(View.GONE);
				if (status == 0) {
					// A success without a chat id only hides the loading view and leaves this
					// screen open.
					if (!TextUtils.isEmpty(chatId)) {
						startTalk(chatId);
					}
					
				} else {
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}
	
	private void startTalk(String chat_id) {
		Intent intent = new Intent(this, ChatActivity.class);
		// If a ChatActivity is already in the task, the activities above it are cleared so the
		// chat opens on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bu = new Bundle();
		SessionModel sessionModel = new SessionModel();
		// Long.valueOf throws NumberFormatException if the returned chat id is not numeric.
		sessionModel.setSessionId(Long.valueOf(chat_id));
		sessionModel.setOperationType(3);
		sessionModel.setSessionType(2);
		bu.putParcelable("session", sessionModel);
		intent.putExtras(bu);
		startActivity(intent);
		// The member-picking screen is also closed through its static reference, so going back
		// does not return to it after the group is created.
		if (AddGroupMemberActivity.mAddGroupMemberActivity != null) {
			AddGroupMemberActivity.mAddGroupMemberActivity.finish();
		}
		// The flag is set before this screen finishes. Other code can read it to refresh the top
		// message list.
		QYXApplication.IS_REFRESH_TOP_MSG = true;
		finish();
	}
	
	private void setGroupFundsAmount(String amount) {
		loading.setVisibility(View.VISIBLE);
		FundsHandle.setGroupFundsAmount(chat_id, amount, new FundsHandle.IFundsListener() {
			
			@Override
			public void onFundsResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				 // 0 is success. The caller receives RESULT_OK and can reload the amount.
				 if (status == 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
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
