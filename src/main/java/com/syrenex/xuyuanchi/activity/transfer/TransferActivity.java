/*
 * Lets the user send money to one customer whose id, name and account come in the launching
 * intent. On creation it looks up the friend record for display and wires the input watchers. It
 * also asynchronously fetches the balance and whether a payment password exists. The confirm click
 * compares the typed amount with that balance, then either offers a top-up, asks for the payment
 * password, or sends the user to set one. The password dialog hands off to TransferHandle, and a
 * successful reply closes the page. myBalance and haspaypassword are filled only by the balance
 * callback, so a click before it returns sees 0 and -1.
 */
package com.syrenex.xuyuanchi.activity.transfer;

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
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.wallet.ChargeActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletHandle;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.pwd.SetPayPwdActivity;
import com.syrenex.xuyuanchi.utilities.EditTextUtils;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.PayPwdDialog;
import com.syrenex.xuyuanchi.widget.RoundImageView;

/**
 * 转账页面
 * 
 */
public class TransferActivity extends BaseActivity {

	private TextView transfer_account_tv, transfer_name_tv;
	private RoundImageView transfer_avatar_iv;
	private EditText amount_et, remark_et;
	private Button comfirm_btn;

	private String cust_id, cust_name, cust_account;

	/**
	 * Stays 0 until the balance request succeeds, so an early click treats any positive amount as
	 * more than the balance.
	 */
	private double myBalance;
	/**
	 * -1 means not yet known. The balance callback sets it, and only the value 1 opens the
	 * password dialog; every other value leads to the set-password prompt.
	 */
	private int haspaypassword = -1;

	private FriendEntity friendEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_transfer_layout);
		cust_id = getIntent().getStringExtra("cust_id");
		cust_name = getIntent().getStringExtra("cust_name");
		cust_account = getIntent().getStringExtra("cust_account");
		if (!TextUtils.isEmpty(cust_id)) {
			// A stored friend record takes priority over the intent's name and account when
			// initView fills the header.
			friendEntity = FriendDB.getFriend(cust_id);
		}
		initView();
		initListener();
		backListener();
		getMyBalance();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.transfer);
		transfer_avatar_iv = (RoundImageView) findViewById(R.id.transfer_avatar_iv);
		transfer_name_tv = (TextView) findViewById(R.id.transfer_name_tv);
		transfer_account_tv = (TextView) findViewById(R.id.transfer_account_tv);
		remark_et = (EditText) findViewById(R.id.remark_et);
		amount_et = (EditText) findViewById(R.id.amount_et);
		comfirm_btn = (Button) findViewById(R.id.comfirm_btn);

		// Falls back to the intent extras when there is no friend record or when the record has no
		// customer id.
		if (friendEntity != null && !TextUtils.isEmpty(friendEntity.cust_id)) {
			transfer_name_tv.setText(friendEntity.nick_name);
			transfer_account_tv.setText(friendEntity.mobile);
		} else {
			transfer_name_tv.setText(cust_name);
			transfer_account_tv.setText(cust_account);
		}

		// The avatar URL is built from the intent's cust_id whichever source filled the name and
		// account.
		transfer_avatar_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id,
				1));
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {

		amount_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				// The button state is read back from the field after inputDecimal has handled the
				// text, not taken from s.
				EditTextUtils.inputDecimal(amount_et, str);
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

		// 备注
		remark_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = remark_et.getText().toString();
				// Utils.String_length measures the remark. When it passes 36, the text is cut back
				// with getStringByLength and the cursor is moved to the end so typing continues
				// after the kept text.
				int maxLength = 36;
				if (Utils.String_length(content) > maxLength) {
					remark_et.setText(Utils.getStringByLength(maxLength,
							content));
					remark_et.setSelection(remark_et.getText().toString()
							.length());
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

		findViewById(R.id.comfirm_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String amount = amount_et.getText().toString();
						final String memo = remark_et.getText().toString();

						// Nothing happens for an empty amount; checkBtnStatus also disables the
						// button whenever the field is emptied.
						if (TextUtils.isEmpty(amount)) {
							return;
						}
						// Example: with a balance of 50.00, typing 60 gives 60.0 > 50.0 and opens
						// the top-up dialog instead of asking for the password.
						double temp = Double.valueOf(amount);
						if (temp > myBalance) {
							showInsufficientBalanceDialog();
							return;
						}
						if (haspaypassword == 1) {
							showPayPwdDialog(amount, memo);
						} else {
							showSetPwdDialog();
						}
					}
				});
	}

	private void showInsufficientBalanceDialog() {
		// Hides the loading view before showing the dialog; its confirm button opens
		// ChargeActivity with request code 100.
		loading.setVisibility(View.GONE);
		DialogUtility.showDialog(TransferActivity.this,
				R.string.insufficient_balance, R.string.sure, R.string.cancel,
				true, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						Intent intent = new Intent(TransferActivity.this,
								ChargeActivity.class);
						startActivityForResult(intent, 100);
					}
				}, null);
	}

	/**
	 * Both buttons finish this page. The confirming one first starts SetPayPwdActivity, so this
	 * page is not resumed after the password is set.
	 */
	private void showSetPwdDialog() {
		DialogUtility.showDialog(TransferActivity.this,
				R.string.not_set_pay_pwd, R.string.sure, R.string.cancel, true,
				new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						Intent intent = new Intent(TransferActivity.this,
								SetPayPwdActivity.class);
						startActivity(intent);
						finish();
					}
				}, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						finish();
					}
				});
	}

	/**
	 * The button is enabled with the normal background only while the amount field has text, and
	 * is greyed and disabled otherwise.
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

	/**
	 * When password input completes, the entered password is sent together with the amount and
	 * memo captured at click time.
	 */
	private void showPayPwdDialog(final String amount, final String memo) {
		PayPwdDialog.showBottomRedDialog(TransferActivity.this,
				new PayPwdDialog.IPayPwdInputFinishListener() {
					@Override
					public void onPayPwdInputFinish(String payPwd) {
						transferToPersonal(amount, amount, payPwd,
								memo);
					}
				});
	}

	private void transferToPersonal(String amount, String targettotal,
			String paypassword, String memo) {
		// The payee is the intent's cust_id, and the target total is sent as a fixed "0.00".
		TransferHandle.transferToPersonal(cust_id, amount, "0.00", paypassword,
				memo, new TransferHandle.ITransferLisener() {

					@Override
					public void onTransferResult(int status, String msg) {
						// Any non-empty message is shown whatever the status. Only status 0 leads
						// on: to the set-password prompt when the balance reply reported 0 for the
						// password flag, otherwise to closing the page.
						if (!TextUtils.isEmpty(msg)) {
							QYXApplication.showToast(msg);
						}
						if (status == 0) {
							if (haspaypassword == 0) {
								showSetPwdDialog();
							} else {
								finish();
							}
						}
					}
				});
	}

	private void getMyBalance() {
		WalletHandle
				.getBalance(new WalletHandle.IGetBalanceResultListener() {

					@Override
					public void onGetBalanceResult(String balance, int status,
							int hasPayPassword) {
						// A failed balance reply leaves both fields unchanged. An empty balance
						// string keeps the previous myBalance but still updates the password flag.
						if (status == 0) {
							if (!TextUtils.isEmpty(balance)) {
								myBalance = Double.valueOf(balance);
							}
							haspaypassword = hasPayPassword;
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
		// Removes this page from the application's activity list, pairing with addActivity in
		// onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
