/*
 * Shows the user's bank card, lets them add one when none is bound, and lets them delete the shown
 * card with a long press. myBankCard queries through BankCardHandle and rebuilds bank_card_layout
 * from the callback, showing either the title-bar add button or a single card view. Deletion runs
 * through a confirm dialog, then a pay-password dialog, then deleteBankCard, which reloads the
 * card on success. A receiver registered in onResume also reloads the card on a refresh broadcast.
 * mZProgressHUD is shown before each request and dismissed first thing in its callback.
 */
package com.syrenex.xuyuanchi.bankcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.PayPwdDialog;
import com.syrenex.xuyuanchi.widget.ZProgressHUD;

/**
 * 我的银行卡
 */
public class MyBankCardActivity extends BaseActivity {

	private ZProgressHUD mZProgressHUD;
	/**
	 * Rebuilt after each successful query: it is cleared, then holds at most one card view.
	 */
	private LinearLayout bank_card_layout;
	/**
	 * Non-null only while registered, so registration happens once and onDestroy unregisters only
	 * when needed.
	 */
	private MyBroadCast myBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_bankcard_layout);
		
		initView();
		initListener();
		backListener();
		
		// First load; later reloads come from the refresh broadcast or a successful deletion.
		myBankCard();
	}

	@Override
	protected void initView() {
		mZProgressHUD = new ZProgressHUD(MyBankCardActivity.this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.my_bank_card);
		((ImageView) findViewById(R.id.title_right_iv)).setImageResource(R.drawable.ic_add);
		findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
		bank_card_layout = (LinearLayout) findViewById(R.id.bank_card_layout);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_iv_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//跳转至添加银行卡界面
				Intent intent = new Intent(MyBankCardActivity.this, AddBankCardActivity.class);
				startActivity(intent);
			}
		});
	}

	private void myBankCard() {
		mZProgressHUD.show();
		BankCardHandle.myBankCard(new BankCardHandle.IMyBankCardListener() {
			
			@Override
			public void onMyBankCardResult(int status, String msg, String bankName, String bankCard, String accountName) {//显示银行卡信息
				mZProgressHUD.dismiss();
				// Only status 0 changes the layout; on any other status the previous card view
				// stays and only a non-empty message is toasted.
				if (status == 0) {
					bank_card_layout.removeAllViews();
					// A missing bank name or a missing card number counts as no card, so the add
					// button comes back; when a card is present the add button is hidden, which
					// keeps the screen to one card.
					if (TextUtils.isEmpty(bankName) || TextUtils.isEmpty(bankCard)) {//如果无银行卡信息，显示添加按钮
						findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
					}else {
						findViewById(R.id.title_right_iv_layout).setVisibility(View.GONE);
						bank_card_layout.addView(getView(bankCard, bankName, accountName));
					}
				}else {
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}
	
	private View getView(final String bankcard, String bankname, String accountname){
		final View view = View.inflate(MyBankCardActivity.this, R.layout.item_bank_card_layout, null);
		TextView bank_card_type_name = (TextView) view.findViewById(R.id.bank_card_type_name);
		TextView bank_card_name = (TextView) view.findViewById(R.id.bank_card_name);
		TextView bank_account_name = (TextView) view.findViewById(R.id.bank_account_name);
		bank_card_type_name.setText(bankname);
		bank_account_name.setText(accountname);
		if (!TextUtils.isEmpty(bankcard)) {
			// Masks all but the last three characters, e.g. "6222021234" becomes "**** **** ****
			// 234".
			String str = "**** **** **** "+bankcard.substring(bankcard.length() - 3, bankcard.length());
			bank_card_name.setText(str);
		}
		
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {//长按删除银行卡
				// The card number is captured here and carried through both dialogs to
				// deleteBankCard.
				MyBankCardActivity.this.showDialog(bankcard);
				return false;
			}
		});
		return view;
	}
	
	private void showDialog(final String bankcard) {
		DialogUtility.showDialog(MyBankCardActivity.this, R.string.delete_bank_card, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
			
			@Override
			public void onClicked() {
				MyBankCardActivity.this.showPayPwdDialog(bankcard);
			}
		}, null);
	}

	/**
	 * 删除银行卡
	 * @param bankcard
	 * @param paypassword
	 */
	private void deleteBankCard(String bankcard, String paypassword){
		mZProgressHUD.show();
		BankCardHandle.deleteBankCard(bankcard, paypassword, new BankCardHandle.IBankCardListener() {
			
			@Override
			public void onBankCardResult(int status, String msg) {
				mZProgressHUD.dismiss();
				// The server message is shown whether or not deletion succeeded.
				if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
				// Reloads only on success, so the screen shows the server's state after removal.
				if (status == 0) {
					myBankCard();
				}
			}
		});
	}
	
	/**
	 * 删除银行卡时，弹出支付密码输入框
	 * @param bankcard
	 */
	private void showPayPwdDialog(final String bankcard) {
		PayPwdDialog.showBottomRedDialog(MyBankCardActivity.this, new PayPwdDialog.IPayPwdInputFinishListener() {
			@Override
			public void onPayPwdInputFinish(String payPwd) {
				deleteBankCard(bankcard, payPwd);
			}
		});
	}
	
	@Override
	protected void onResume() {
		// onResume runs on every return to this screen; the null check registers the receiver once
		// per activity, matched by the unregister in onDestroy.
		if (myBroadCast == null) {
			myBroadCast = new MyBroadCast();
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(BroadcastAction.ACTION_REFRESH_BANK_CARD);
			registerReceiver(myBroadCast, iFilter);
		}
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);//销毁当前Activity
		if (myBroadCast != null) {
			unregisterReceiver(myBroadCast);
			myBroadCast = null;
		}
		super.onDestroy();
	}
	
	private class MyBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
            // The receiver stays registered until onDestroy, so a broadcast sent while another
            // screen is on top still triggers a reload.
            if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_BANK_CARD)) {//当添加、删除银行卡成功时，刷新界面重新获取银行卡信息
				myBankCard();
			}
		}
		
	}
}
