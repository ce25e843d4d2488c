/*
 * Confirmation shown after a successful withdrawal, with the bank name, the card's last four
 * characters and the amount taken from the intent extras. Every exit (back arrow, submit button
 * and system back key) sets result -1, which is RESULT_OK, and finishes. CashActivity reads that
 * result as its signal to finish too.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;

import java.text.MessageFormat;

/**
 * 体现详情
 */
public class CashDetailActivity extends BaseActivity {
	
	private TextView cash_counter_fee_tv;
	private TextView cash_crad_tv;
	private TextView cash_amount_tv;
	
	private String bankcard;
	private String bankname;
	private String amount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_cash_detail_layout);
		bankname = getIntent().getStringExtra("bankname");
		bankcard = getIntent().getStringExtra("bankcard");
		amount = getIntent().getStringExtra("amount");
		initView();
		initListener();
	}
	
	@Override
	protected void initView() {
		cash_counter_fee_tv = (TextView)findViewById(R.id.cash_counter_fee_tv);
		cash_crad_tv = (TextView)findViewById(R.id.cash_crad_tv);
		cash_amount_tv = (TextView)findViewById(R.id.cash_amount_tv);
		// Shows bankname followed by the last four characters of bankcard inside the last_num
		// string; for example, "6222001234" yields "1234".
		cash_crad_tv.setText((bankname + " " + 
		MessageFormat.format(getResources().getString(R.string.last_num), bankcard.substring(bankcard.length() - 4, bankcard.length())))); 
		// The amount is shown as the raw extra text after the currency sign.
		cash_amount_tv.setText("¥" + amount);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(-1);
				finish();
			}
		});
		
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(-1);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back sets the same result as the buttons, so every way out reports RESULT_OK.
		setResult(-1);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
}
