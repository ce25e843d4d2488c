/*
 * Shows one crowdfund, identified by the "fundid" extra, and lets other users contribute to it.
 * onCreate starts a wallet balance fetch and a detail fetch. The detail callback fills in the
 * beneficiary, the memo with its target amount, the avatar, the completion state, the contribution
 * list with its total, and the creation time. Paying checks the input against the balance and
 * pay-password flag cached by getBalance, asks for the password, then calls sosTransfer. A
 * successful transfer fetches both the detail and the balance again, and returning from the charge
 * or set-password screen refreshes the balance.
 */
package com.syrenex.xuyuanchi.activity.crowdfund;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalor.android.weight.view.MyListView;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.wallet.ChargeActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletHandle;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.pwd.SetPayPwdActivity;
import com.syrenex.xuyuanchi.utilities.QyxDateUtils;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.PayPwdDialog;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CrowdFundDetailActivity extends BaseActivity {

	private String fundid;

	/**
	 * Balance string from the last successful getBalance reply. It is null until the first reply
	 * arrives, and the pay click does nothing while it is empty.
	 */
	private String myBalance;

	private Button pay_btn;

	private EditText pay_et;

	private MyListView pay_list;

	/**
	 * Recreated on each detail load, so the refresh after a payment shows the new list.
	 */
	private CFRecordAdapter cfRecordAdapter = null;

	/**
	 * Set together with myBalance. A value of 1 sends the pay click to the password dialog; any
	 * other value sends it to the set-password prompt.
	 */
	private int haspaypassword;

	private TextView crowdfund_memo_tv, received_name, pay_detail_tv, create_date, no_pay_tv;

	private View loading;

	private RoundImageView avatar;

	private LinearLayout crowdfund_bottom_layout, pay_detail_layout;

	private ImageView complete_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_crowdfund_detail_layout);

		fundid = getIntent().getStringExtra("fundid");
		// getBalance and getCrowdFundDetail run independently and asynchronously, so either reply
		// may arrive first.
		getBalance();

		initView();
		initListener();
		backListener();

		getCrowdFundDetail(fundid);

	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.crowdfund_detail);
		
		pay_btn = (Button) findViewById(R.id.pay_btn);
		pay_et = (EditText) findViewById(R.id.pay_et);
		pay_detail_tv = (TextView) findViewById(R.id.pay_detail_tv);
		received_name = (TextView) findViewById(R.id.received_name);
		create_date = (TextView) findViewById(R.id.create_date);
		no_pay_tv = (TextView) findViewById(R.id.no_pay_tv);
		crowdfund_memo_tv = (TextView) findViewById(R.id.crowdfund_memo_tv);
		crowdfund_bottom_layout = (LinearLayout) findViewById(R.id.crowdfund_bottom_layout);
		complete_iv = (ImageView) findViewById(R.id.complete_iv);
		pay_detail_layout = (LinearLayout) findViewById(R.id.pay_detail_layout);
		pay_list = (MyListView) findViewById(R.id.pay_list);
		loading = findViewById(R.id.loading);
		avatar = (RoundImageView) findViewById(R.id.avatar);

	}

	@Override
	protected void initListener() {
		pay_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 判断bnt状态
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

		pay_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String amount = pay_et.getText().toString();
				boolean isFlag = TextUtils.isEmpty(amount) ? true : false;
				// A non-numeric balance or amount makes Double.valueOf throw, and the catch ends
				// the click without any message.
				try {
					if (isFlag)
						return;
					if (!TextUtils.isEmpty(myBalance)) {
						double tempBalance = Double.valueOf(myBalance);
						double tempAmount = Double.valueOf(amount);
						// With a balance of "20.5", an amount of "30" opens the
						// insufficient-balance dialog, while "20" goes on to the password check.
						if (tempAmount > tempBalance) {
							showInsufficientBalanceDialog();
							return;
						}
						if (haspaypassword == 1) {
							showPayPwdDialog(amount);
						} else {
							showSetPwdDialog();
						}
					}
				} catch (Exception e) {
					return;
				}
			}
		});
	}
	
	private void checkBtnStatus() {
		String money = pay_et.getText().toString();
		if (!TextUtils.isEmpty(money)) {
			pay_btn.setEnabled(true);
			pay_btn.setBackgroundResource(R.drawable.button_bg_normal);
		} else {
			pay_btn.setBackgroundResource(R.drawable.button_bg_gray);
			pay_btn.setEnabled(false);
		}
	}

	private void showSetPwdDialog() {
		DialogUtility.showDialog(CrowdFundDetailActivity.this, R.string.not_set_pay_pwd,
				R.string.sure, R.string.cancel, true,
				new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						Intent intent = new Intent(CrowdFundDetailActivity.this,
								SetPayPwdActivity.class);
						// onActivityResult matches request code 101 and fetches the balance again,
						// which also refreshes haspaypassword.
						startActivityForResult(intent, 101);
					}
				}, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {

					}
				});
	}

	/**
	 * Hides the loading view before showing the dialog. Confirming opens ChargeActivity with
	 * request code 100, and onActivityResult then fetches the balance again.
	 */
	private void showInsufficientBalanceDialog() {
		loading.setVisibility(View.GONE);
		DialogUtility.showDialog(CrowdFundDetailActivity.this,
				R.string.insufficient_balance, R.string.sure, R.string.cancel,
				true, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						Intent intent = new Intent(CrowdFundDetailActivity.this,
								ChargeActivity.class);
						startActivityForResult(intent, 100);
					}
				}, null);
	}
	

	private void showPayPwdDialog(final String amount) {
		PayPwdDialog.showBottomRedDialog(this,
				new PayPwdDialog.IPayPwdInputFinishListener() {

					@Override
					public void onPayPwdInputFinish(String payPwd) {
						// The entered password goes to sosTransfer together with the amount
						// captured when the pay button was clicked.
						sosTransfer(payPwd, amount);
					}
				});
	}
	
	private void getCrowdFundDetail(String fundid) {
		loading.setVisibility(View.VISIBLE);
		CrowdFundHandle.getCrowdFundDetail(fundid, new CrowdFundHandle.IGetCrowdFundDetailListener() {
			
			@Override
			public void onGetCrowdFundDetailResult(GetCrowdfundInfoInvokItem.GetCrowdfundInfoInvokItemResult result) {
				loading.setVisibility(View.GONE);
				// A null result leaves the screen as it was. A non-zero status only shows the
				// server's msg, and only when that msg is non-empty.
				if (result != null) {
					if (result.status == 0) {
						// 设置 受益人
						if (result != null) {
							// When the current user created the fund, the pay area is hidden and
							// the beneficiary reads as the me string. Otherwise the area is shown
							// with the creator's nickname, and the sosstatus check below may still
							// hide it.
							if (result.custid.equals(QYXApplication.getCustId())) {
								crowdfund_bottom_layout.setVisibility(View.GONE);
								received_name.setText(R.string.me);
							} else {
								crowdfund_bottom_layout.setVisibility(View.VISIBLE);
								received_name.setText(result.nickname);
							}
							
							if (TextUtils.isEmpty(result.memo)) {
								result.memo = getResources().getString(R.string.crowdfund_memo);
							}
							// 设置 memo
							crowdfund_memo_tv.setText(result.memo + "\n" + MessageFormat.format(getResources().getString(R.string.target_amount) , result.amount));
							// Must run after the memo text is set, because renderingTv restyles
							// the tail of whatever text the view holds at that moment.
							renderingTv(result.amount);
							
							// 设置头像
							avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(result.custid, 1));
							
							// 判断是否已完成
							if (result.sosstatus == 1) {
								// An sosstatus of 1 hides the pay area and shows the completion
								// mark for every viewer. Otherwise the area reappears only for
								// non-owners, so the owner's area stays hidden as set above.
								crowdfund_bottom_layout.setVisibility(View.GONE);
								complete_iv.setVisibility(View.VISIBLE);
							} else {
								if (!result.custid.equals(QYXApplication.getCustId())) {
									crowdfund_bottom_layout.setVisibility(View.VISIBLE);
								}
								complete_iv.setVisibility(View.GONE);
							}
							
						}
						
						// 设置 pay_detail_tv
						if (result.arrayList != null && result.arrayList.size() > 0) {
							// The total is computed before the adapter is swapped in, and the
							// records list is handed to the adapter as is.
							setCrowdFundTotal(result.arrayList);
							cfRecordAdapter = new CFRecordAdapter(CrowdFundDetailActivity.this, result.arrayList);
							pay_list.setAdapter(cfRecordAdapter);
							no_pay_tv.setVisibility(View.GONE);
							pay_detail_layout.setVisibility(View.VISIBLE);
						} else {
							// An empty or missing list shows no_pay_tv and hides the whole payment
							// detail section.
							no_pay_tv.setVisibility(View.VISIBLE);
							pay_detail_layout.setVisibility(View.GONE);
						}
						
						// 设置 创建时间
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						// createtime must match the yyyy-MM-dd HH:mm:ss pattern. On a
						// ParseException the trace is printed and create_date keeps its previous
						// text.
						try {
							long millionSeconds = sdf.parse(result.createtime).getTime();
							String time = QyxDateUtils.generateDateTimeString(new Date(millionSeconds));
							create_date.setText(time);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					
					} else if (!TextUtils.isEmpty(result.msg)) {
						QYXApplication.showToast(result.msg);
					}
				}
			}
		});
		
		
	}
	
	
	// 众筹总额
	private void setCrowdFundTotal(ArrayList<CFRecordEntity> arrayList) {
		int color = Color.argb(255, 2, 150, 209);
		ForegroundColorSpan normalSpan = new ForegroundColorSpan(color);
		
		// Each record's amount string is parsed with Double.valueOf and added up. For example,
		// amounts "10", "2.5" and "7.5" give a total of 20.0 over 3 records.
		double total = 0;
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			double temp = Double.valueOf(arrayList.get(i).amount);
			total = total + temp;
		}
		
		// The text comes from the crowdfund_total_amount pattern, with the record count as
		// argument 0 and the total as argument 1.
		pay_detail_tv.setText(MessageFormat.format(getResources().getString(R.string.crowdfund_total_amount), arrayList.size(), total));
		String count = new StringBuilder().append(arrayList.size()).toString();
		int len = pay_detail_tv.getText().toString().length() - 1;
		SpannableStringBuilder builder = new SpannableStringBuilder(pay_detail_tv.getText().toString());
		// The colored span starts 7 characters past the count's digit length and stops one
		// character before the end of the text. With 3 records it starts at index 8, and with 12
		// records at index 9.
		builder.setSpan(normalSpan, count.length() + 7, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pay_detail_tv.setText(builder);
	}

	// 改变textview字体颜色
	private void renderingTv(String amount) {
		int color = Color.argb(255, 141, 141, 141);
		ForegroundColorSpan normalSpan = new ForegroundColorSpan(color);

		SpannableStringBuilder builder = new SpannableStringBuilder(
				crowdfund_memo_tv.getText().toString());
		int len = crowdfund_memo_tv.getText().toString().length();
		// Grays the last amount.length() + 5 characters of the memo view. For an amount of "500"
		// that is the final 8 characters, taken from the end of the target_amount line appended in
		// the detail callback.
		int amountLen = amount.toString().length() + 5;
		builder.setSpan(normalSpan, len - amountLen, len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		crowdfund_memo_tv.setText(builder);

	}

	private void sosTransfer(final String paypassword, final String amount) {
		loading.setVisibility(View.VISIBLE);
		// The fourth argument is passed as an empty string.
		CrowdFundHandle.sosTransfer(fundid, paypassword, amount, "", new CrowdFundHandle.ISosTransferListener() {
			
			@Override
			public void onSosTransferResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				// On success, the detail and balance are fetched again and the input is cleared,
				// which also fires the watcher. Status 2610 shows the pay_pwd_error string instead
				// of the server message, and other failures show msg when it is non-empty.
				if (status == 0) {
					// 刷新布局
					getCrowdFundDetail(fundid);
					getBalance();
					pay_et.setText("");
					pay_btn.setBackgroundResource(R.drawable.button_bg_gray);
					pay_btn.setEnabled(false);
				} else if (status == 2610) {
					QYXApplication.showToast(R.string.pay_pwd_error);
				} else if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
			}
		});

	}

	// 获取余额
	private void getBalance() {
		WalletHandle.getBalance(new WalletHandle.IGetBalanceResultListener() {

							@Override
							public void onGetBalanceResult(String balance,
									int status, int _haspaypassword) {
								// Only status 0 updates the cache, so a failed fetch keeps the
								// previous balance and password flag.
								if (status == 0) {
									myBalance = balance;
									haspaypassword = _haspaypassword;
								}
							}
						});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes refresh the balance whatever resultCode the opened screen returned.
		if (requestCode == 100 || requestCode == 101) {
			getBalance();
		}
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
