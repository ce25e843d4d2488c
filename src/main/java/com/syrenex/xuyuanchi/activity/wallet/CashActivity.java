/*
 * Withdrawal screen. The user enters an amount, which is checked against the balance passed in the
 * "balance" extra, and the next button checks for a bound bank card before asking for the pay
 * password. The flow runs getCardList, then showPayPwdDialog, then recharge, which submits through
 * WalletHandle.cash and on success opens CashDetailActivity for a result. When that screen returns
 * RESULT_OK, this one also finishes with RESULT_OK.
 */
package com.syrenex.xuyuanchi.activity.wallet;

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
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.bankcard.AddBankCardActivity;
import com.syrenex.xuyuanchi.bankcard.BankCardHandle;
import com.syrenex.xuyuanchi.widget.PayPwdDialog;

import java.text.MessageFormat;

/**
 * Redou的体现
 */
public class CashActivity extends BaseActivity {

	private EditText amout_et;
	private TextView error_tv;
	private Button next_btn;
	/**
	 * The balance is kept as text from the intent and parsed again on each edit to compare with
	 * the typed amount.
	 */
	private String balance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_cash_layout);
		balance = getIntent().getStringExtra("balance");
		initView();
		initListener();
		Utils.showSoftKeyboard(amout_et);
	}

	@Override
	protected void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.red_cash));
		next_btn = (Button)findViewById(R.id.next_btn);
		amout_et = (EditText)findViewById(R.id.amout_et);
		error_tv = (TextView)findViewById(R.id.error_tv);
		amout_et.setHint(MessageFormat.format(getResources().getString(R.string.account_balance), balance));
	}

	@Override
	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(amout_et);
				finish();
			}
		});
		
		amout_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke re-validates the amount against the balance.
				setTotalMoney();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String amount = amout_et.getText().toString();
				// Only emptiness is checked here. The balance limit is enforced by setTotalMoney,
				// which disables the button.
				if(!TextUtils.isEmpty(amount)) {
					getCardList(amount);
				}else {
					QYXApplication.showToast(R.string.input_cash_amount);
				}
			}
		});
	}
	
	private void getCardList(final String amount) {
         BankCardHandle.myBankCard(new BankCardHandle.IMyBankCardListener() {
			
			@Override
			public void onMyBankCardResult(int status, String msg,String bankName,
					String bankCard, String accountName) {
				// An empty card number in the reply is taken to mean no bound card, so the user is
				// sent to add one. The typed amount is not carried to that screen.
				if(TextUtils.isEmpty(bankCard)) {
					Intent it = new Intent(CashActivity.this,AddBankCardActivity.class);
					startActivity(it);
				}else {
					// The keyboard is hidden before the password sheet opens so the two don't
					// overlap.
					Utils.hideSoftKeyboard(amout_et);
					showPayPwdDialog(amount);
				}
			}
		});
	}
	
	private void showPayPwdDialog(final String total_money) {
		PayPwdDialog.showBottomRedDialog(CashActivity.this, new PayPwdDialog.IPayPwdInputFinishListener() {
			@Override
			public void onPayPwdInputFinish(String payPwd) {
				recharge(total_money,payPwd);
			}
		});
	}
	
	/**
	 * Submits the withdrawal through WalletHandle.cash with the amount and the entered pay
	 * password.
	 */
	private void recharge(final String amount,String paypassword) {
		WalletHandle.cash(amount, paypassword, new WalletHandle.ICashListener() {
			@Override
			public void onCashResult(CashInvokItem.CashInvokItemResult mCashInvokItemResult) {
				// A null result gives no feedback. Status 0 opens the detail screen with request
				// code 100, passing the typed amount and the bank card and name returned by the
				// server.
				if(mCashInvokItemResult != null) {
					if(mCashInvokItemResult.status == 0) {
						Intent it = new Intent(CashActivity.this, CashDetailActivity.class);
						it.putExtra("amount", amount);
						it.putExtra("bankcard", mCashInvokItemResult.bankcard);
						it.putExtra("bankname", mCashInvokItemResult.bankname);
						startActivityForResult(it, 100);
					}else {
						if(!TextUtils.isEmpty(mCashInvokItemResult.msg)) {
							QYXApplication.showToast(mCashInvokItemResult.msg);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Compares the amounts as doubles. With balance "100", typing "150" shows the error and
	 * disables next, and "80" hides it and enables next. Text that fails to parse, such as "" or
	 * ".", lands in the empty catch and leaves the previous state.
	 */
	private void setTotalMoney() {
		String money = amout_et.getText().toString();
		double balances = Double.valueOf(balance);
		try {
			double sigleMoney = Double.valueOf(money);
			if(sigleMoney > balances) {
				error_tv.setVisibility(View.VISIBLE);
				next_btn.setEnabled(false);
			}else {
				// INVISIBLE keeps the space of the error line, so the layout does not shift as it
				// toggles.
				error_tv.setVisibility(View.INVISIBLE);
				next_btn.setEnabled(true);
			}
		} catch (Exception e) {}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 100 returning RESULT_OK (-1) closes this screen, with the same result.
		if(resultCode == RESULT_OK && requestCode == 100) {
			setResult(-1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}

}
