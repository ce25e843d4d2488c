/*
 * Shows the red wallet balance and links to the statement, charge and cash screens. onCreate sets
 * up views and listeners and then calls getData. getData shows the loading view and asks
 * WalletHandle for the balance; the callback writes the balance text and posts message 0 so the
 * handler hides the loading view. Every child screen is started with request code 100, and when
 * one returns RESULT_OK the balance is reloaded. The last fetched balance string is kept so it can
 * be passed to the cash screen.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;

public class MyRedPagerActivity extends BaseActivity {

    private TextView my_money;

    private View loading;



    /**
     * Set only by a fetch with status 0 and null before that; it becomes the "balance" extra for
     * CashActivity.
     */
    private String balance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_cash_layout);


        // initView must run before initListener and getData, because they use the views it looks
        // up.
        initView();
        backListener();

        initListener();
        getData();

    }


    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources()
                .getString(R.string.red_wallet));
        ((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.red_balance_payments));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        my_money = (TextView) findViewById(R.id.my_money);
        loading = findViewById(R.id.loading);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRedPagerActivity.this, StatementActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        findViewById(R.id.recharge_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRedPagerActivity.this, ChargeActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        findViewById(R.id.withdrawals_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRedPagerActivity.this, CashActivity.class);
                // If no balance fetch has succeeded yet, this extra is null.
                intent.putExtra("balance",balance);
                startActivityForResult(intent, 100);
            }
        });
    }


    private void getData() {
        loading.setVisibility(View.VISIBLE);
        WalletHandle.getBalance(new WalletHandle.IGetBalanceResultListener() {
            @Override
            public void onGetBalanceResult(String balanceStr,int status,int haspaypassword) {
                // A non-zero status leaves the shown text and the stored balance unchanged; only
                // the loading view is hidden.
                if(status == 0){
                    balance = balanceStr;
                    if(TextUtils.isEmpty(balanceStr)){
                        // An empty balance string is shown as zero instead of a bare currency
                        // sign.
                        my_money.setText("¥0.00");
                    }else{
                        my_money.setText("¥"+balanceStr);
                    }

                }
                // Sent whatever the status is, so the loading view is dismissed after every reply.
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Only message 0 is handled; returning false lets Handler's own handleMessage run as well.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 100 is used by the starts shown here. -1 is Activity.RESULT_OK, so a child
        // screen that is cancelled does not trigger a refresh.
        if(requestCode == 100 || requestCode == 101){
            if(resultCode == -1){
                getData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }

}
