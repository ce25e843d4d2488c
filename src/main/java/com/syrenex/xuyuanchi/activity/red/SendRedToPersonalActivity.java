/*
 * Screen for sending a red packet to one chat contact. The user types an amount and an optional
 * greeting, and the send button checks the amount against a balance fetched at start-up. If the
 * balance is enough and a pay password exists, the entered password starts two network steps
 * through RedHandler: first the packet is created, then it is sent to cust_id. On success the
 * packet ID and greeting go back to the calling screen via setResult, and the activity finishes.
 * getMyBalance fills myBalance and haspaypassword asynchronously, and the send button handler
 * reads them.
 */
package com.syrenex.xuyuanchi.activity.red;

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
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.wallet.ChargeActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletHandle;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.pwd.SetPayPwdActivity;
import com.syrenex.xuyuanchi.utilities.EditTextUtils;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.PayPwdDialog;

import java.text.MessageFormat;

/**
 * 发红包给个人页面
 * 
 */
public class SendRedToPersonalActivity extends BaseActivity {
	private EditText red_total_money_et;// 红包总金额

	private EditText red_content_et;

	private TextView send_to_red;// 发给谁
	private TextView total_moeny_tv;

	private Button send_btn;

	/**
	 * Progress overlay shown from createRed until the send callback or a failure path hides it
	 * again.
	 */
	private View loading;
	private RedHandler mRedHendler = new RedHandler();

	/**
	 * Stays 0.00 until the balance request succeeds, so any positive amount sent before then leads
	 * to the insufficient-balance dialog.
	 */
	private double myBalance = 0.00;
	/**
	 * A value of 1 means the balance reply reported a pay password. Any other value, including the
	 * initial 0, makes the send button open the set-password dialog.
	 */
	private int haspaypassword = 0;

	/**
	 * Recipient ID from the chat_id extra, passed to RedHandler.sendRed as the target.
	 */
	private String cust_id;

	private String cust_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_send_red_to_personal_layout);
		// Both extras must be read before initView, which formats cust_name into the recipient
		// label.
		this.cust_id = this.getIntent().getStringExtra("chat_id");
		this.cust_name = this.getIntent().getStringExtra("chat_name");
		this.initView();
		this.initListener();
		this.backListener();
		// Runs last and asynchronously; until its callback arrives, the send check uses the
		// default balance and password flag.
		this.getMyBalance();
	}

	@Override
	protected void initView() {
		((TextView) this.findViewById(R.id.title_textview))
				.setText(this.getResources().getString(R.string.send_red));
		total_moeny_tv = (TextView) this.findViewById(R.id.total_moeny_tv);
		red_total_money_et = (EditText) this
				.findViewById(R.id.red_total_money_et);
		red_content_et = (EditText) this.findViewById(R.id.red_content_et);
		send_btn = (Button) this.findViewById(R.id.send_btn);
		loading = this.findViewById(R.id.loading);
		send_to_red = (TextView) this.findViewById(R.id.send_to_red);
		send_to_red.setText(MessageFormat.format(this.getResources().getString(
				R.string.send_to_red), cust_name));
		int fontColor = Color.argb(255, 0, 0, 0);
		ForegroundColorSpan normalSpan = new ForegroundColorSpan(fontColor);// 返回文字字体的颜色
		// 使用SpannableStringBuilder实现文字内容彩色显示
		SpannableStringBuilder text = new SpannableStringBuilder(send_to_red
				.getText().toString());
		// Colors the formatted label in opaque black from index 4 to its end; the first four
		// characters keep the view's own color.
		text.setSpan(normalSpan, 4, send_to_red.getText().toString().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		send_to_red.setText(text);
	}

	@Override
	protected void initListener() {
		red_total_money_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field resets the total label to ¥0.00; otherwise checkRecharge
				// refreshes the label from the input.
				if (!TextUtils.isEmpty(s)) {
					checkRecharge();
				} else {
					total_moeny_tv.setText("\u00a50.00");
				}
				// Runs on every change, so the send button is enabled exactly when the amount
				// field is non-empty.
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

		red_content_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = red_content_et.getText().toString();
				// When Utils.String_length is over 50 and there are more than 25 characters, only
				// the first 25 are kept; for example, 30 characters become 25. setText fires this
				// watcher again, but the cut text is no longer over 25 characters, so it stops
				// there.
				if (Utils.String_length(content) > 50
						&& content.length() > 25) { // 超长时截取前25个字符
					red_content_et.setText(content.substring(0, 25));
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

		send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts from the red_default_content string; a non-empty typed greeting can
				// replace it below.
				String content = getResources().getString(
						R.string.red_default_content);
				String red_content = red_content_et.getText().toString();
				if (!TextUtils.isEmpty(red_content)) {
					if (Utils.String_length(content) > 50) {
						QYXApplication.showToast(R.string.main_contacts);

					} else {
						content = red_content;
					}
				}
				String total_money = red_total_money_et.getText().toString();
				if (!TextUtils.isEmpty(total_money)) {
					double temp = Double.valueOf(total_money);
					// Compared with the cached balance. For example, 12.5 against a balance of
					// 10.0 opens the top-up dialog, while 8 with a pay password set opens the
					// password dialog.
					if (temp > myBalance) {
						showInsufficientBalanceDialog();
					} else {
						if (haspaypassword == 1) {
							showPayPwdDialog(total_money, content);
						} else {
							showSetPwdDialog();
						}
					}
				}
			}
		});
	}

	private void showMoreDialog() {
		DialogUtility.showSingleBtnDialog(this, R.string.crowdfund_max,
				R.string.comfirm, true, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {

					}
				});
	}

	/**
	 * 显示设置密码对话框
	 */
	private void showSetPwdDialog() {
		// Confirming opens SetPayPwdActivity and finishes this screen, so the typed amount and
		// greeting are dropped; the cancel listener does nothing.
		DialogUtility.showDialog(this, R.string.not_set_pay_pwd,
				R.string.sure, R.string.cancel, true,
				new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						Intent intent = new Intent(
								SendRedToPersonalActivity.this,
								SetPayPwdActivity.class);
						startActivity(intent);
						finish();
					}
				}, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {

					}
				});
	}

	private void showPayPwdDialog(final String total_money, final String content) {
		PayPwdDialog.showBottomRedDialog(this,
				new PayPwdDialog.IPayPwdInputFinishListener() {

					@Override
					public void onPayPwdInputFinish(final String payPwd) {
						// The password is passed on together with the amount and greeting captured
						// when the send button was pressed.
						createRed(total_money, content, payPwd);
					}
				});
	}

	/**
	 * 创建红包
	 * 
	 * @param amount
	 *            金额
	 * @param head
	 *            祝福语
	 * @param paypassword
	 *            支付密码
	 */
	private void createRed(final String amount, final String head,
			final String paypassword) {
		loading.setVisibility(View.VISIBLE);
		mRedHendler.createRed(amount, "1", 2, head,
				paypassword, new RedHandler.ICreateRedListener() {

					@Override
					public void onCreateRedResult(String packetsid, int status,
							String msg) {
						// Status 0 chains into sendRed with the new packet ID. 2505 is handled as
						// insufficient balance, and any other status shows the server message.
						if (status == 0) {
							sendRed(packetsid);
						} else {
							if (status == 2505) {
								loading.setVisibility(View.GONE);
								showInsufficientBalanceDialog();
							} else {
								QYXApplication.showToast(msg);
								loading.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	/**
	 * 发送红包
	 * 
	 * @param packetsid
	 *            红包ID
	 */
	private void sendRed(final String packetsid) {

		// Sends the created packet to cust_id. On status 0, sendRedToTalk returns the result to
		// the caller; 2505 again opens the insufficient-balance dialog, and other statuses show
		// the reason.
		mRedHendler.sendRed(packetsid, cust_id, 1, new RedHandler.ISendRedResult() {

			@Override
			public void onSendResult(int status, String reason) {
				loading.setVisibility(View.GONE);
				if (status == 0) {
					sendRedToTalk(packetsid);
				} else {
					if (status == 2505) {
						showInsufficientBalanceDialog();
					} else {
						QYXApplication.showToast(reason);
					}
				}

			}
		});
	}

	/**
	 * 校验输入金额并更新显示的总金额
	 */
	private void checkRecharge() {
		final String money = red_total_money_et.getText().toString();
		if (!TextUtils.isEmpty(money)) {
			// The field is passed to EditTextUtils.inputDecimal and then read again, so the label
			// shows the text as it stands after that call, prefixed with ¥.
			EditTextUtils.inputDecimal(red_total_money_et, red_total_money_et
					.getText().toString());
			total_moeny_tv.setText("\u00a5"
					+ red_total_money_et.getText().toString());
		}
	}

	/**
	 * button按钮是否可编辑状态
	 */
	private void checkBtnStatus() {
		String money = red_total_money_et.getText().toString();
		if ( !TextUtils.isEmpty(money)) {
			send_btn.setEnabled(true);
			send_btn.setBackgroundResource(R.drawable.received_red_dialog_btn_selector);
		} else {
			send_btn.setEnabled(false);
			send_btn.setBackgroundResource(R.drawable.btn_open_red_shape_bg_uncheck);
		}
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 发给角聊/话题
	 * 
	 * @param packetsid
	 *            红包ID
	 */
	private void sendRedToTalk(final String packetsid) {

		// Same defaulting as the send button: an empty greeting is returned as
		// red_default_content.
		String content = this.getResources().getString(
				R.string.red_default_content);
		final String red_content = red_content_et.getText().toString();
		if (!TextUtils.isEmpty(red_content)) {
			content = red_content;
		}
		Intent intent = new Intent();
		// These two extras are what the calling screen receives with RESULT_OK.
		intent.putExtra("packetsid", packetsid);
		intent.putExtra("content", content);
		this.setResult(RESULT_OK, intent);
		Utils.hideSoftKeyboard(red_total_money_et);
		Utils.hideSoftKeyboard(red_content_et);
		finish();
	}



	/**
	 * 获取账户余额
	 */
	private void getMyBalance() {
		WalletHandle.getBalance(new WalletHandle.IGetBalanceResultListener() {

			@Override
			public void onGetBalanceResult(String balance, int status,
					int hasPayPassword) {
				// Only a status-0 reply updates the cached values; an empty balance string keeps
				// the previous balance.
				if (status == 0) {
					if (!TextUtils.isEmpty(balance)) {
						myBalance = Double.valueOf(balance);
					}
					haspaypassword = hasPayPassword;
				}
			}
		});
	}

	/**
	 * 显示余额不足弹出框
	 */
	private void showInsufficientBalanceDialog() {
		// Hidden here because this dialog is also reached from network callbacks while loading is
		// showing.
		loading.setVisibility(View.GONE);
		DialogUtility.showDialog(this, R.string.insufficient_balance,
				R.string.sure, R.string.cancel, true,
				new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						Intent intent = new Intent(
								SendRedToPersonalActivity.this,
								ChargeActivity.class);
						// Opens the top-up screen with request code 100; no cancel listener is
						// passed.
						startActivityForResult(intent, 100);
					}
				}, null);
	}
}
