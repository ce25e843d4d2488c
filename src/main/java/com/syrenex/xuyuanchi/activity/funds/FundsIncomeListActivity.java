/*
 * Shows a list of fund contribution entries passed in through the launching Intent and lets the
 * current user pay their own unpaid entry. onCreate reads the entries and an optional pay amount,
 * then starts an asynchronous balance query whose callback fills myBalance and haspaypassword. A
 * row click checks ownership and status, compares the pay amount with the balance, and then opens
 * a top-up prompt, a set-password prompt or the payment-password dialog. The entered password goes
 * to FundsHandle, and a success code returns RESULT_OK to the caller and closes the screen.
 */
package com.syrenex.xuyuanchi.activity.funds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.wallet.ChargeActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletHandle;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.pwd.SetPayPwdActivity;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.PayPwdDialog;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.text.MessageFormat;
import java.util.ArrayList;

public class FundsIncomeListActivity extends BaseActivity {

    private ListView listView;
    /**
     * Parsed from the last successful balance query; stays 0 until that callback arrives.
     */
    private double myBalance;
    /**
     * Amount due as text from the pay_amount extra; when it is absent or empty, row clicks do
     * nothing.
     */
    private String payAmount;
    /**
     * A value of 1 leads to the password dialog and any other value to the set-password prompt;
     * stays 0 until the balance callback runs.
     */
    private int haspaypassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list_layout);
        // The list may be null if the extra is missing, in which case the adapter reports zero
        // rows.
        ArrayList<FundsInDetailEntity> arrayList = (ArrayList<FundsInDetailEntity>) getIntent()
                .getSerializableExtra("arraylist");
        if (getIntent() != null && getIntent().hasExtra("pay_amount"))
            payAmount = getIntent().getStringExtra("pay_amount");
        initView();
        initListener();
        backListener();
        // getMyBalance is asynchronous, so the adapter is attached before the balance and password
        // flag are known.
        getMyBalance();
        FundsIncomeAdapter mFundsIncomeAdapter = new FundsIncomeAdapter(arrayList);
        listView.setAdapter(mFundsIncomeAdapter);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.funds_detail);
        listView = (ListView) findViewById(R.id.listview);
        // loading is not declared in this class; the payment and dialog paths below toggle its
        // visibility, so it must be bound here.
        loading = findViewById(R.id.loading);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null only when the adapter's list is null.
                final FundsInDetailEntity detailEntity = (FundsInDetailEntity) parent.getAdapter().getItem(position);
                // Only rows with status 0, which getView shows as unpaid, and belonging to the
                // logged-in customer are payable; other clicks are ignored.
                if (detailEntity != null && detailEntity.status == 0 && detailEntity.custid.equals(QYXApplication.getCustId())) {
                    if (!TextUtils.isEmpty(payAmount)) {
                        // Double.valueOf throws NumberFormatException if pay_amount is not
                        // numeric. Example: payAmount "50" with myBalance 30.0 gives 50 > 30, so
                        // the top-up prompt appears; with myBalance 80.0 the password path is
                        // taken.
                        double temp = Double.valueOf(payAmount);
                        if (temp > myBalance) {
                            showInsufficientBalanceDialog();
                        } else {
                            if (haspaypassword == 1) {
                                // contributid is turned into a String by concatenating it with an
                                // empty string.
                                showPayPwdDialog(detailEntity.contributid + "");
                            } else {
                                showSetPwdDialog();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The entered password is passed straight to doContributToGroupFunds along with the entry id
     * captured from the clicked row.
     */
    private void showPayPwdDialog(final String contributid) {

        PayPwdDialog.showBottomRedDialog(this, new PayPwdDialog.IPayPwdInputFinishListener() {

            @Override
            public void onPayPwdInputFinish(String payPwd) {
                doContributToGroupFunds(contributid, payPwd);
            }
        });

    }

    private void showInsufficientBalanceDialog() {
        // Hides the spinner because this dialog is also reached from the payment callback after a
        // 2605 result, while loading is visible.
        loading.setVisibility(View.GONE);
        DialogUtility.showDialog(this, R.string.insufficient_balance, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(FundsIncomeListActivity.this, ChargeActivity.class);
                // Request code 100 is matched in onActivityResult to refresh the balance after a
                // successful top-up.
                startActivityForResult(intent, 100);
            }
        }, null);
    }

    private void showSetPwdDialog() {
        // Both buttons finish this screen, so the user reaches this list again only by reopening
        // it.
        DialogUtility.showDialog(this, R.string.not_set_pay_pwd, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(FundsIncomeListActivity.this, SetPayPwdActivity.class);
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

    private void doContributToGroupFunds(String contributid, String paypassword) {
        // The spinner stays visible until onFundsResult runs, which hides it before branching.
        loading.setVisibility(View.VISIBLE);
        FundsHandle.doContributToGroupFunds(contributid, paypassword, new FundsHandle.IFundsListener() {

            @Override
            public void onFundsResult(int result, String msg) {
                loading.setVisibility(View.GONE);
                // Result codes other than 0 and 2605 hide the spinner and show the returned message.
                if (result == 0) {
                    // RESULT_OK tells the launching screen the contribution went through.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (result == 2605) {//余额不足。
                    showInsufficientBalanceDialog();
                } else {
                    Toast.makeText(FundsIncomeListActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void getMyBalance() {
        WalletHandle.getBalance(new WalletHandle.IGetBalanceResultListener() {

            @Override
            public void onGetBalanceResult(String balance, int resultCode, int paypassword) {
                // A non-zero resultCode leaves the previous balance and password flag unchanged;
                // an empty balance string updates only the flag.
                if (resultCode == 0) {
                    if (!TextUtils.isEmpty(balance))
                        myBalance = Double.valueOf(balance);
                    haspaypassword = paypassword;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled top-ups skip the refresh.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getMyBalance();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, removing this screen from the application-wide
		// registry it was added to.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

    private class FundsIncomeAdapter extends BaseAdapter {

        ArrayList<FundsInDetailEntity> arrayList = null;

        private FundsIncomeAdapter(ArrayList<FundsInDetailEntity> list) {
            this.arrayList = list;
        }

        @Override
        public int getCount() {
            return arrayList == null ? 0 : arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for any position when the list is null, which the click handler checks
            // for; a position out of range throws from ArrayList.get.
            return arrayList == null ? null : arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id; the click handler reads the entity through getItem
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FundsIncomeViewHodler fundsIncomeViewHodler = null;
            // getView only runs for positions below getCount, so the list is non-null here.
            FundsInDetailEntity qyxUserEntity = arrayList.get(position);
            if (convertView == null) {
                fundsIncomeViewHodler = new FundsIncomeViewHodler();
                // Inflating with a null parent means the row root's XML layout params are not
                // resolved against the ListView.
                convertView = View.inflate(FundsIncomeListActivity.this, R.layout.item_funds_detail_layout, null);
                fundsIncomeViewHodler.avatar = (RoundImageView) convertView
                        .findViewById(R.id.avatar_iv);
                fundsIncomeViewHodler.amountTv = (TextView) convertView
                        .findViewById(R.id.amount_tv);
                fundsIncomeViewHodler.nickname = (TextView) convertView
                        .findViewById(R.id.nick_name);
                fundsIncomeViewHodler.datetv = (TextView) convertView
                        .findViewById(R.id.date_tv);
                convertView.setTag(fundsIncomeViewHodler);
            } else {
                // recycled row: reuse its holder
                fundsIncomeViewHodler = (FundsIncomeViewHodler) convertView.getTag();
            }
            // Every bound field is set on each call, so a recycled row never keeps text, colour or
            // avatar from the entry it showed before.
            fundsIncomeViewHodler.avatar.SetUrl(APIConfiguration.getAvatarUrlBig(qyxUserEntity.custid, 1));
            fundsIncomeViewHodler.nickname.setText(qyxUserEntity.nickname);
            // Status 1 displays the paid amount in black; any other status shows the not-paid
            // label in the main colour.
            if (qyxUserEntity.status == 1) {
                // The red_size string is used as a MessageFormat pattern with amount as its only
                // argument.
                fundsIncomeViewHodler.amountTv.setText(MessageFormat.format(getResources().getString(
                        R.string.red_size), qyxUserEntity.amount));
                fundsIncomeViewHodler.amountTv.setTextColor(getResources().getColor(R.color.the_color_black));
            } else {
                fundsIncomeViewHodler.amountTv.setText(R.string.not_pay);
                fundsIncomeViewHodler.amountTv.setTextColor(getResources().getColor(R.color.the_main_color_normal));
            }
            fundsIncomeViewHodler.datetv.setText(qyxUserEntity.createtime);
            return convertView;
        }

        /**
         * Caches the four child views of one row so findViewById runs only when a row is first
         * inflated.
         */
        private class FundsIncomeViewHodler {
            private RoundImageView avatar;
            private TextView amountTv;
            private TextView nickname;
            private TextView datetv;
        }
    }
}
