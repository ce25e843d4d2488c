/*
 * Collects a card number, a bank name picked from a list screen and an account holder name, then
 * runs a chain of asynchronous steps before handing off to the verification-code screen. Tapping
 * the bank field opens BankListActivity for a result, and onActivityResult writes the returned
 * name back into the field. The next button checks the inputs locally, then asks the server to
 * check the card through BankCardHandle, then requests a captcha for the logged-in user's phone.
 * Only when both succeed does it show a dialog whose confirm button opens GetPayPwdVercodeActivity
 * with the card details and closes this screen.
 */
package com.syrenex.xuyuanchi.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.login.LoginAndRegisterHandle;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.pwd.GetPayPwdVercodeActivity;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.ZProgressHUD;

import java.text.MessageFormat;

/**
 * 添加银行账户卡
 * 
 */
public class AddBankCardActivity extends BaseActivity {

    private EditText bank_card_num_et;
    private TextView bank_card_name_et;
    /**
     * Last bank name returned from the list screen. It is passed back into that screen so the
     * current choice gets the check mark, and it starts empty so no row is marked before a pick.
     */
    private String selectedBankCard = "";
    private EditText name_et;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_bankcard_layout);
        initView();
        initListener();
        backListener();
    }
    
    @Override
    protected void initView() {
        // The progress HUD must exist before any captcha request, because getRegisterCaptcha shows
        // it without checking.
        mProgressHUD = new ZProgressHUD(this);
        ((TextView)findViewById(R.id.title_textview)).setText(R.string.add_bank_card);
        bank_card_num_et = (EditText) findViewById(R.id.bank_card_num_et);
        bank_card_name_et = (TextView) findViewById(R.id.bank_card_name_et);
        name_et = (EditText) findViewById(R.id.name_et);
    }

    @Override
    protected void initListener() {
        // The bank name field is a tap target rather than free text. Request code 100 lets
        // onActivityResult tell this reply apart from others.
        bank_card_name_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddBankCardActivity.this, BankListActivity.class);
                intent.putExtra("selectedBankCard", selectedBankCard);
                startActivityForResult(intent, 100);
            }
        });
        
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bankCard = bank_card_num_et.getText().toString();
                String bankName = bank_card_name_et.getText().toString();
                String accountname = name_et.getText().toString();
                
                // If any field is blank, the click ends silently with no message to the user.
                if(TextUtils.isEmpty(bankCard) || TextUtils.isEmpty(bankName) || TextUtils.isEmpty(accountname)) {
                    return ;
                }
                // Only lengths 16 to 19 inclusive go on to the server check. For example, a
                // 15-character entry shows the error dialog and a 19-character one goes to
                // checkBankCard. Only the length is tested here, not which characters were typed.
                if(bankCard.length() > 19 || bankCard.length() < 16) {
                    showCardErrorDailog();
                } else {
                    checkBankCard(bankCard, bankName, accountname);
                }
            }
        });
    }
    
    /**
     * Asks the server to check the card and holder name. Status 0 or 1000 both count as a pass and
     * lead to the captcha request for the user's stored phone number. Any other status shows the
     * server's message if there is one, so a failed request reported as -1 with an empty message
     * shows nothing.
     */
    private void checkBankCard(final String bankcard, final String bankName, final String accountname) {
        BankCardHandle.checkBankCard(bankcard, accountname,new BankCardHandle.IBankCardListener() {
            @Override
            public void onBankCardResult(int status, String msg) {
                if(status == 0 || status == 1000) {
                    String phoneNum = QYXApplication.getUserMobilePhone();
                    getRegisterCaptcha(bankcard, bankName, accountname, phoneNum);
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });
    }
    
    /**
     * Both buttons only close the dialog, leaving the user on the form to correct the number.
     */
    private void showCardErrorDailog() {
        DialogUtility.showDialog(this, R.string.crad_error, R.string.sure, R.string.cancel,true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
            }
        }, null);
    }
    
    private ZProgressHUD mProgressHUD;
    /**
     * The HUD is shown for the captcha request and dismissed in the callback before branching, so
     * it is hidden on success and on failure. The returned vercode is not used here; only status 0
     * moves on to the confirmation dialog.
     */
    private void getRegisterCaptcha(final String bankCardNum,final String bankname,final String accountname,final String phoneNum) {
        mProgressHUD.show();
        LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();
        loginAndRegisterHandle.getRegisterCaptcha(phoneNum, 99796, new LoginAndRegisterHandle.IRegisterCaptchaResultListener() {
            @Override
            public void onRegisterCaptchaResult(int status, String msg, String vercode) {
                mProgressHUD.dismiss();
                if(status == 0) {
                    showDialog(bankCardNum, bankname,accountname);
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });
    }
    
    /**
     * Tells the user which phone number the code was sent to by inserting the stored phone into
     * the send_vercode string. Confirming passes the card number, bank name and holder name with
     * type 2 to the verification screen. It then finishes this activity, so pressing back does not
     * return to the filled-in form.
     */
    private void showDialog(final String bankCard,final String bankName,final String accountname) {
        String send_vercode = MessageFormat.format(getResources().getString(R.string.send_vercode),
                QYXApplication.getUserMobilePhone());
        DialogUtility.showSingleBtnDialog(this, send_vercode, R.string.sure, false, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(AddBankCardActivity.this, GetPayPwdVercodeActivity.class);
                intent.putExtra("bankCard", bankCard);
                intent.putExtra("bankName", bankName);
                intent.putExtra("accountname", accountname);
                intent.putExtra("type", 2);//2添加银行卡
                startActivity(intent);
                finish();
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, which BankListActivity sets only after a non-empty pick.
        // Backing out of the list gives a different result code, so the earlier choice stays as it
        // was.
        if(requestCode == 100 && resultCode == -1 && null != data) {
            selectedBankCard = data.getStringExtra("bankCard");
            if(!TextUtils.isEmpty(selectedBankCard)) {
                bank_card_name_et.setText(selectedBankCard);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        // Removes this activity from the application's activity list, matching the addActivity
        // call in onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
    
}
