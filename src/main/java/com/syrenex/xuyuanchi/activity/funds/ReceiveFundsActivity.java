/*
 * A screen where the user types an amount for the chat given by the "chat_id" extra and submits it
 * through FundsHandle.deliveryFunds. A text watcher enables the confirm button, and gives it the
 * normal style, only while the field is non-empty. The loading view is shown for the request and
 * hidden in the callback. On status 0 the screen returns RESULT_OK to its caller and closes;
 * otherwise it shows the server message if there is one. The activity is registered with the
 * application on create and removed on destroy.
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
 * 收到资金
 * 
 * 
 */
public class ReceiveFundsActivity extends BaseActivity {

	private Button	comfirm_btn;

	private EditText	amount_et;

	private View		loading;
	
	private String chatId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_receive_funds_layout);
		// This is null when the extra is absent and is passed on to FundsHandle unchanged.
		chatId = getIntent().getStringExtra("chat_id");
		// Views must be bound before listeners are attached, because initListener uses amount_et
		// and comfirm_btn.
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.received_funds);
		comfirm_btn = (Button) findViewById(R.id.comfirm_btn);
		amount_et = (EditText) findViewById(R.id.amount_et);
		loading = findViewById(R.id.loading);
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
		// Until the first edit, the button keeps whatever enabled state the layout gives it.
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
				// Empty text is checked again here, so an empty amount is never sent whatever
				// state the button is in.
				if (!TextUtils.isEmpty(amount) ) {
					addFunds(amount);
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
	
	private void addFunds(String amount) {
		// The loading view stays visible until the callback hides it, on both success and failure.
		loading.setVisibility(View.VISIBLE);
		FundsHandle.deliveryFunds(chatId, amount, new FundsHandle.IFundsListener() {
			
			@Override
			public void onFundsResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				 // 0 is treated as success; any other status keeps the screen open so the user can
				 // retry.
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
