/*
 * Top-up screen. While the user types, the amount is kept to at most two decimals and no redundant
 * leading zero. The next button refuses amounts above 5000, then requests a payment order through
 * WalletHandle.charge and passes the order fields to ExternalPartner. A receiver registered in
 * onResume listens for the pay-assistant broadcast and closes this screen with RESULT_OK;
 * onDestroy unregisters it.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.alipay.ExternalPartner;

/**
 * Redou的充值
 */
public class ChargeActivity extends BaseActivity {
	private EditText amout_et;
	private Button next_btn;
	
	/**
	 * Created on the first onResume and kept until onDestroy, so later resumes do not register a
	 * second receiver.
	 */
	private PayBroadCastReceiver mPayBroadCastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_charge_layout);
		initView();
		initListener();
		Utils.showSoftKeyboard(amout_et);
	}

	@Override
	protected void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.red_recharge));
		next_btn = (Button)findViewById(R.id.next_btn);
		amout_et = (EditText)findViewById(R.id.amout_et);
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
				String mStrMoney = s.toString();
				// Empty text is skipped because setMoney reads characters of the string. The
				// setText calls inside setMoney fire this watcher again, but the corrected text
				// passes every check, so it stops after one more round.
				if (!TextUtils.isEmpty(mStrMoney)) {
					setMoney(mStrMoney);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = amout_et.getText().toString();
				if(!TextUtils.isEmpty(amount)) {
					
					// The comparison uses doubles, so "5000.00" passes and "5000.01" is refused.
					if (Double.valueOf(amount) > 5000) {
						QYXApplication.showToast(R.string.charge_max);
						return;
					}
					
					recharge(amount);
				}else {
					QYXApplication.showToast(R.string.input_charge);
				}
			}
		});
	}
	
	private void recharge(String amount) {
		WalletHandle.charge(amount, new WalletHandle.IChargeListener() {
			@Override
			public void onChargeResult(ChargeInvokItem.ChargeInvokItemResult mChargeInvokItemResult) {
				// A null result gives no feedback. Status 0 forwards each order field unchanged as
				// an extra of the same name.
				if(mChargeInvokItemResult != null) {
					if(mChargeInvokItemResult.status == 0) {
						Intent it = new Intent(ChargeActivity.this, ExternalPartner.class);
						it.putExtra("sign", mChargeInvokItemResult.sign);
						it.putExtra("body", mChargeInvokItemResult.body);
						it.putExtra("subject", mChargeInvokItemResult.subject);
						it.putExtra("total_fee", mChargeInvokItemResult.total_fee);
						it.putExtra("out_trade_no", mChargeInvokItemResult.out_trade_no);
						it.putExtra("notify_url", mChargeInvokItemResult.notify_url);
						it.putExtra("partner", mChargeInvokItemResult.partner);
						it.putExtra("seller_id", mChargeInvokItemResult.seller_id);
						it.putExtra("service", mChargeInvokItemResult.service);
						it.putExtra("payment_type", mChargeInvokItemResult.payment_type);
						startActivity(it);
					}else {
						if(!TextUtils.isEmpty(mChargeInvokItemResult.msg)) {
							QYXApplication.showToast(mChargeInvokItemResult.msg);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Normalizes the input. More than two digits after the point are cut, so "12.345" becomes
	 * "12.34". A lone "." becomes "0.". A leading 0 not followed by "." reduces the text to "0",
	 * so "05" becomes "0". Each rewrite puts the cursor at the end of the new text.
	 */
	private void setMoney(String s) {
		if(s.toString().contains(".")){
        	if(s.length() - 1 - s.toString().indexOf(".") > 2){
               s = (String) s.toString().subSequence(0, s.toString().indexOf(".") + 3);
               amout_et.setText(s);
               amout_et.setSelection(s.length());
                   }
            }
        // substring(0) is the whole trimmed text, so this fires only when the text is exactly ".".
        if(s.toString().trim().substring(0).equals(".")){
            s = "0" + s;
            amout_et.setText(s);
            amout_et.setSelection(2);
               }

        // "0." and "0.5" are left alone because the second character is the point.
        if(s.toString().startsWith("0") && s.toString().trim().length()>1){
            if(!s.toString().substring(1, 2).equals(".")){
            	amout_et.setText(s.subSequence(0, 1));
            	amout_et.setSelection(1);
           
            }
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mPayBroadCastReceiver == null) {
			mPayBroadCastReceiver = new PayBroadCastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BroadcastAction.PAY_ASSISTANT_ACTION);
			registerReceiver(mPayBroadCastReceiver, filter);
		}
	}
	
	public class PayBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BroadcastAction.PAY_ASSISTANT_ACTION)){
				// -1 is RESULT_OK, so the caller sees a completed result when the broadcast
				// arrives.
				ChargeActivity.this.setResult(-1);
				Utils.hideSoftKeyboard(amout_et);
				finish();		
		    }
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
		// The check is needed because the receiver exists only if onResume ran.
		if (mPayBroadCastReceiver != null) {
			unregisterReceiver(mPayBroadCastReceiver);
		}
	}

}
