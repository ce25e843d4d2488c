/*
 * A screen that records a funds entry for the chat given by the "chat_id" extra, taking a reason
 * and an amount. Both fields feed checkBtnStatus, so the confirm button is enabled only when both
 * are non-empty. The reason is cut down once Utils.String_length reports more than 30. On submit,
 * FundsHandle.addFunds is called with the loading view shown. Status 0 returns RESULT_OK and
 * closes the screen; any other status shows the server message, if there is one.
 */
package com.syrenex.xuyuanchi.activity.funds;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;

/**
 * 添加资金 以及收支记录
 * 
 * 
 */
public class RecordFundsActivity extends BaseActivity {

	private Button	comfirm_btn;

	private EditText	cost_reason_et;
	
	private EditText	cost_amount_et;

	private View		loading;
	
	private String chatid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_funds_layout);
		// This is null when the extra is absent and is forwarded to FundsHandle unchanged.
		chatid = getIntent().getStringExtra("chat_id");
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.add_funds);
		comfirm_btn = (Button) findViewById(R.id.comfirm_btn);
		cost_reason_et = (EditText) findViewById(R.id.cost_reason_et);
		cost_amount_et = (EditText) findViewById(R.id.cost_amount_et);
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both fields are passed to hideSoftKeyboard, since either one may hold
						// focus when back is tapped.
						Utils.hideSoftKeyboard(cost_amount_et);
						Utils.hideSoftKeyboard(cost_reason_et);
						finish();
					}
				});
		// Amount edits only recheck the button. Length limiting applies to the reason field alone.
		cost_amount_et.addTextChangedListener(new TextWatcher() {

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
		cost_reason_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is read from the field rather than from s, so the check sees the full
				// current content.
				String content = cost_reason_et.getText().toString();
				// 超过 30 的原因文字会被截断
				if (Utils.String_length(content) > 30)
				{
					// setText fires this watcher again with the shortened text. That nested call
					// takes the else branch and updates the button, which is why the truncating
					// branch does not call checkBtnStatus itself.
					cost_reason_et.setText(Utils.getStringByLength(30, content));
					// This moves the cursor to the end of the shortened text, so typing continues
					// after it.
					cost_reason_et.setSelection(cost_reason_et.getText().toString().length());
				}else {
					checkBtnStatus();
				}
				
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
				String amount = cost_amount_et.getText().toString();
				String content = cost_reason_et.getText().toString();
				// Both values are rechecked at click time. An empty reason or amount sends
				// nothing.
				if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(content)) {
					addFunds(amount, content);
				}
			}
		});
	}

	private void checkBtnStatus() {
		String reason = cost_reason_et.getText().toString();
		String amount = cost_amount_et.getText().toString();
		// The button is enabled only when both fields hold text. For example, a reason "rent" with
		// an empty amount keeps it disabled and grey.
		if (!TextUtils.isEmpty(reason) && !TextUtils.isEmpty(amount)) {
			comfirm_btn.setBackgroundResource(R.drawable.button_bg_normal);
			comfirm_btn.setEnabled(true);
		} else {
			comfirm_btn.setEnabled(false);
			comfirm_btn.setBackgroundResource(R.drawable.button_bg_gray);
		}
	}
	
	private void addFunds(String amount, String content ) {
		loading.setVisibility(View.VISIBLE);
		// This screen always passes "" as the second argument and 2 as the fifth. Only chatid,
		// amount and content vary.
		FundsHandle.addFunds(chatid, "", amount, content, 2, new FundsHandle.IFundsListener() {
			
			@Override
			public void onFundsResult(int status, String msg) {
				loading.setVisibility(View.GONE);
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
