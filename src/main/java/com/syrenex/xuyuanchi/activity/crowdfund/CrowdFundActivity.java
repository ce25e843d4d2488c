/*
 * Form screen for starting a crowdfund in the chat whose id arrives as the "chatid" extra. Typing
 * an amount enables the confirm button. A click parses the amount and either shows a limit dialog
 * above 10000 or sends the create request through CrowdFundHandle.createCrowdFund. When the
 * callback reports status 0, the screen returns RESULT_OK with amount, memo and fundid extras and
 * finishes. The activity registers with QYXApplication in onCreate and unregisters in onDestroy.
 */
package com.syrenex.xuyuanchi.activity.crowdfund;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.utilities.EditTextUtils;
import com.syrenex.xuyuanchi.widget.DialogUtility;

public class CrowdFundActivity extends BaseActivity {

	private EditText memo_et, amount_et;

	private Button comfirm_btn;

	private View loading;

	private String chatid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_crowd_fund_layout);

		// Every create request from this screen is sent for this chat id.
		chatid = getIntent().getStringExtra("chatid");

		initView();
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.crowdfund);
		
		memo_et = (EditText) findViewById(R.id.memo_et);
		amount_et = (EditText) findViewById(R.id.amount_et);
		comfirm_btn = (Button) findViewById(R.id.comfirm_btn);
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {		
		amount_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 判断bnt状态
				checkBtnStatus();
				// 设值交给EditTextUtils
				EditTextUtils.inputDecimal(amount_et, s.toString());

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String amount = amount_et.getText().toString();
				String memo = memo_et.getText().toString();
				
				// An empty amount is ignored. The limit is checked on the parsed value: 10000 is
				// sent, while 10000.01 opens the limit dialog.
				if (!TextUtils.isEmpty(amount)) {
					double money = Double.valueOf(amount);
					if (money > 10000) {
						showMoreDialog();
					} else {
						createTransfer(amount, memo);
					}
				}
			}
		});
	}
	
	private void showMoreDialog() {
		// The dialog's listener is empty, so confirming leaves the form as it was for the amount
		// to be changed.
		DialogUtility.showSingleBtnDialog(this, R.string.crowdfund_max, R.string.comfirm, true,
				new IOnBottomDialogListener() {
					
					@Override
					public void onClicked() {
						
					}
				});
	}


	/**
	 * Non-empty text enables the button with the normal background, and empty text disables it
	 * with the gray one, so the look and the enabled state change together.
	 */
	private void checkBtnStatus() {
		String money = amount_et.getText().toString();
		if (!TextUtils.isEmpty(money)) {
			comfirm_btn.setEnabled(true);
			comfirm_btn.setBackgroundResource(R.drawable.button_bg_normal);
		} else {
			comfirm_btn.setBackgroundResource(R.drawable.button_bg_gray);
			comfirm_btn.setEnabled(false);
		}
	}
	
	
	private void createTransfer(final String amount, final String memo) {
		// The loading view stays visible until the callback and is hidden whatever the status.
		// Only status 0 closes the screen; any other status leaves the form open with no message.
		loading.setVisibility(View.VISIBLE);
		CrowdFundHandle.createCrowdFund(chatid, amount, memo, new CrowdFundHandle.ICreateCrowdFundLisenter() {
			

			@Override
			public void onCreateCFResult(int status, String msg, String crowdFundId, String amount) {
				loading.setVisibility(View.GONE);
				if (status == 0) {
					Intent intent = new Intent();
					// This amount is the callback parameter holding the server's value, which
					// shadows the typed amount; the memo is the one typed into the form.
					intent.putExtra("amount", amount);
					intent.putExtra("memo", memo);
					intent.putExtra("fundid", crowdFundId);
					CrowdFundActivity.this.setResult(RESULT_OK, intent);
					CrowdFundActivity.this.finish();
				}
				
			}
		});
	}
	

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
