/*
 * Lets the user enter a red packet's amount, count and greeting, pay for it with a pay password,
 * and deliver it to a chat. When the intent carries a chat_id, the packet is created and sent to
 * that chat, and the packetsid and greeting go back to the caller as the result. Without a
 * chat_id, the user picks a chat in PickTalkActivity afterwards. red_type (1 or 2) decides whether
 * the total label shows the typed amount or count times it, and text watchers keep that label and
 * the send button in step with the fields. The balance and pay-password flag fetched in onCreate
 * decide what the send button does.
 */
package com.syrenex.xuyuanchi.activity.red;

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
import com.syrenex.xuyuanchi.activity.chat.PickTalkActivity;
import com.syrenex.xuyuanchi.activity.wallet.ChargeActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletHandle;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.entities.chatbean.MsgRedModel;
import com.syrenex.xuyuanchi.pwd.SetPayPwdActivity;
import com.syrenex.xuyuanchi.utilities.EditTextUtils;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.PayPwdDialog;

import java.math.BigDecimal;

public class SendRedToGroupActivity extends BaseActivity{
    private TextView update_red_status_tv;
    private TextView red_status_tv;
    private TextView red_total_tv;
    private TextView total_moeny_tv;
    private EditText red_total_money_et;
    private EditText red_content_et;
    private EditText red_count_et;
    private Button send_btn;
    private View loading;
    
    /**
     * 1 shows the typed amount as the total; 2 shows count times the typed amount. It is toggled
     * by updateRedStatus and sent to createRed as is.
     */
    private int red_type = 1;
    /**
     * Empty means no target chat: after creation the user picks one in PickTalkActivity.
     */
    private String chat_id = "";
    
    private RedHandler mRedHandler = new RedHandler();
    
    /**
     * Order matters: chat_id and red_type are read before initView uses them for the title and
     * layout, and initView assigns the widgets before initListener attaches watchers to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_send_red_to_group_layout);
        
        chat_id = getIntent().getStringExtra("chat_id");
        if( getIntent()!=null && getIntent().hasExtra("redType") ){
            red_type = getIntent().getIntExtra("redType", 1);
        }
        
        initView();
        initListener();
        backListener();
        
        getMyBalance();
    }
    
    /**
     * With no chat_id, the title names the current type and the toggle and status labels are
     * hidden, so red_type stays as passed in the intent.
     */
    @Override
    protected void initView() {
        ((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.send_red));
        if(TextUtils.isEmpty(chat_id)){
        	if (red_type == 1) {
        		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.red_type_luck));
        	}else{
        		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.red_type_ordinary));
        	}
        	findViewById(R.id.update_red_status_tv).setVisibility(View.GONE);
        	findViewById(R.id.red_status_tv).setVisibility(View.GONE);
        	findViewById(R.id.view).setVisibility(View.VISIBLE);
        }
        total_moeny_tv = (TextView)findViewById(R.id.total_moeny_tv);
        update_red_status_tv = (TextView) findViewById(R.id.update_red_status_tv);
        red_status_tv = (TextView) findViewById(R.id.red_status_tv);
        red_total_tv = (TextView) findViewById(R.id.red_total_tv);
        red_total_money_et = (EditText) findViewById(R.id.red_total_money_et);
        red_content_et = (EditText) findViewById(R.id.red_content_et);
        red_count_et = (EditText) findViewById(R.id.red_count_et);
        send_btn = (Button) findViewById(R.id.send_btn);
        loading = findViewById(R.id.loading);
        
    }

    /**
     * The count and amount watchers run the same logic, so editing either field refreshes the
     * total label and the send button.
     */
    @Override
    protected void initListener() {
        red_count_et.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Type 2 recomputes count times amount, while type 1 lets checkRecharge validate
            	// and echo the amount. Emptying this field resets the label to ¥0.00 even if the
            	// other field still holds a value.
            	if (!TextUtils.isEmpty(s)) {
	            	if (red_type == 2) { // red_type == 2
	            		setTotalMoney();
	                }else {
	                	checkRecharge();
	                }
            	}else {
            		total_moeny_tv.setText("¥0.00");
				}
            	checkBtnStatus();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        red_total_money_et.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
	            	if (red_type == 2) { // red_type == 2
	            		setTotalMoney();
	                }else {
	                	checkRecharge();
	                }
            	}else {
            		total_moeny_tv.setText("¥0.00");
				}
            	checkBtnStatus();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        red_content_et.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the greeting to 25 chars once Utils.String_length exceeds 50 and the char
                // length exceeds 25. setText re-enters this watcher, but the new length of 25
                // fails the second test, which ends the recursion.
                String content = red_content_et.getText().toString();
                if( Utils.String_length(content)>50 && content.length()>25){
                    red_content_et.setText(content.substring(0,25));
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the default greeting when the field is empty; sendRedToTalk and
                // chooseContacts repeat this rule.
                String content = getResources().getString(R.string.red_default_content);
                String red_content = red_content_et.getText().toString();
                String red_count = red_count_et.getText().toString();
                if(!TextUtils.isEmpty(red_content)){
                    content = red_content;
                }
                String total_money = red_total_money_et.getText().toString();
                if(!TextUtils.isEmpty(total_money)){
                	if(!TextUtils.isEmpty(red_count)){
                		// Until getMyBalance's callback arrives, myBalance is 0.0 and
                		// haspaypassword is 0, so any positive amount shows the
                		// insufficient-balance dialog.
                		double temp = Double.valueOf(total_money);
                		if(temp > myBalance){
                			showInsufficientBalanceDialog();
                		}else{
                			// Only 1 counts as having a pay password; any other value routes to
                			// setting one up first.
                			if( haspaypassword==1 ){
                				showPayPwdDialog(total_money, red_count, content);
    						}else{
                				showSetPwdDialog();
    						}
                		}
                	}
                }
            }
        });
        
        update_red_status_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRedStatus();
            }
        });
    }

    private void showMoreDialog() {
    	DialogUtility.showSingleBtnDialog(this, R.string.crowdfund_max, R.string.comfirm, true, new IOnBottomDialogListener() {
			@Override
			public void onClicked() {
			}
		});
	}
    
    /**
     * Confirm opens SetPayPwdActivity and finishes this screen, so the typed values are dropped;
     * cancel has an empty listener.
     */
    private void showSetPwdDialog(){
		DialogUtility.showDialog(this, R.string.not_set_pay_pwd, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
			@Override
			public void onClicked() {
				Intent intent = new Intent(SendRedToGroupActivity.this, SetPayPwdActivity.class);
				startActivity(intent);
				SendRedToGroupActivity.this.finish();
			}
		}, new IOnBottomDialogListener() {
			
			@Override
			public void onClicked() {
			}
		});
    }
    
    /**
     * The password entered in the bottom dialog goes straight into createRed with the captured
     * amount, count and greeting.
     */
    private void showPayPwdDialog(final String total_money, final String red_count, final String content){
    	PayPwdDialog.showBottomRedDialog(this, new PayPwdDialog.IPayPwdInputFinishListener() {
			@Override
			public void onPayPwdInputFinish(String payPwd) {
				createRed(total_money, red_count, content, payPwd);
			}
		});
    }
    
    private void checkRecharge(){
    	String money = red_total_money_et.getText().toString();
    	if (!TextUtils.isEmpty(money)) {
			// The field is read again after inputDecimal, so the label reflects any change that
			// call made to the text.
			EditTextUtils.inputDecimal(red_total_money_et, red_total_money_et.getText().toString()); // 金额是否合法
			total_moeny_tv.setText("¥"+red_total_money_et.getText().toString());
		}
    }
    
    /**
     * Only checks that both fields are non-empty; a value such as 0 still enables the button.
     */
    private void checkBtnStatus(){
    	String money = red_total_money_et.getText().toString();
    	String count = red_count_et.getText().toString();
    	if ((!TextUtils.isEmpty(money)) && (!TextUtils.isEmpty(count))) {
			send_btn.setEnabled(true);
			send_btn.setBackgroundResource(R.drawable.received_red_dialog_btn_selector);
		}else {
			send_btn.setEnabled(false);
			send_btn.setBackgroundResource(R.drawable.btn_open_red_shape_bg_uncheck);
		}
    }
    
    /**
     * Switching to 2 relabels the amount and recomputes the total. Switching back to 1 shows the
     * typed amount, and keeps the previous label text if the amount is empty.
     */
    private void updateRedStatus(){
        if( red_type == 1 ){ //转化为普通红包
            update_red_status_tv.setText( getResources().getString(R.string.red_update_red_type_luck) );
            red_status_tv.setText( getResources().getString(R.string.red_now_red_type_ordinary) );
            red_total_tv.setText(getResources().getString(R.string.red_one_money));
            // setTotalMoney reads only the fields, not red_type, so calling it before red_type
            // changes gives the same result.
            setTotalMoney();
            red_type = 2;
        }else{
            update_red_status_tv.setText( getResources().getString(R.string.red_update_red_type_ordinary) );
            red_status_tv.setText( getResources().getString(R.string.red_now_red_type_luck) );
            red_total_tv.setText(getResources().getString(R.string.red_total_money));
			String money = red_total_money_et.getText().toString();
			if(!TextUtils.isEmpty(money)){
				total_moeny_tv.setText("¥"+money);
			}
            red_type = 1;
        }
    }
    
    /**
     * An empty or non-numeric field makes the parse throw and shows ¥0.00, as does a count of 0 or
     * below.
     */
    private void setTotalMoney(){
        String count = red_count_et.getText().toString();
        String money = red_total_money_et.getText().toString();
        try{
            int redCount = Integer.valueOf(count);
            double sigleMoney = Double.valueOf(money);
            double total = 0.0;
            if (redCount>0) {
				total=redCount * sigleMoney;
			}
            if(total>0){
                // Example: count 3 and amount 2.5 give 7.5, rounded half-up to two places and
                // shown as ¥7.5, since the double prints without trailing zeros.
                double f1 = new BigDecimal(total).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
                total_moeny_tv.setText("¥"+f1);
            }else{
                total_moeny_tv.setText("¥0.00");
            }
        }catch(Exception e){
            total_moeny_tv.setText("¥0.00");
        }
    }
    
    private void createRed(final String total_money,final String red_count,final String red_content,String paypassword){
        // Loading stays visible through the whole create-and-deliver chain; on success it is
        // hidden by sendRed's callback or onActivityResult.
        loading.setVisibility(View.VISIBLE);
        mRedHandler.createRed(total_money, red_count, red_type, red_content,paypassword,new RedHandler.ICreateRedListener() {
            @Override
            public void onCreateRedResult(final String packetsid, int status, String reason) {
                if( status==0 ){
                	if(TextUtils.isEmpty(chat_id)){ // 跳转选择聊天
                		chooseContacts(packetsid);
                	}else { // 跳转对应聊天
                		sendRed(packetsid);
					}
                }else{
                	// Per the code's own note, 2605 means insufficient balance and opens the
                	// recharge dialog; any other failure, including -1 from a failed request,
                	// shows the reason as a toast.
                	if(status == 2605){
                		loading.setVisibility(View.GONE);
                		// 余额不足
                		showInsufficientBalanceDialog();
                	}else {
                		loading.setVisibility(View.GONE);
					    QYXApplication.showToast(reason); 
					}
                }
            }
        });
    }
    
    private void sendRed(final String packetsid){
        // The chat type is fixed at 2 here; this path only runs when a chat_id was passed in.
        mRedHandler.sendRed(packetsid, chat_id, 2, new RedHandler.ISendRedResult() {
            @Override
            public void onSendResult(int status, String reason) {
                // Hidden first because every outcome below ends the wait.
                loading.setVisibility(View.GONE);
                
                if( status==0 ){
                    sendRedToTalk(packetsid);
                }else{
                	// Non-zero statuses other than 2605 show the reason to the user.
                	if(status == 2605){
                		// 余额不足
                		showInsufficientBalanceDialog();
                	}else {
                		QYXApplication.showToast(reason);
                	}
                }
                
            }
        });
    }
    
    /**
     * Hands packetsid and the greeting back to the opener with RESULT_OK; both keyboards are
     * hidden before finish.
     */
    private void sendRedToTalk(String packetsid){
        String content = getResources().getString(R.string.red_default_content);
        String red_content = red_content_et.getText().toString();
        if(!TextUtils.isEmpty(red_content)){
            content = red_content;
        }
        
        Intent intent = new Intent();
        intent.putExtra("packetsid", packetsid);
        intent.putExtra("content", content);
        setResult(RESULT_OK, intent);
        
        Utils.hideSoftKeyboard(red_total_money_et);
        Utils.hideSoftKeyboard(red_content_et);
        finish();
    }
    
    /**
     * 选择聊天
     */
    private void chooseContacts(final String packetsid) {
        // Wraps the greeting and packetsid in a MsgRedModel under the key forwardMsg and opens
        // PickTalkActivity with request code 100; the loading view stays until onActivityResult.
        String content = getResources().getString(R.string.red_default_content);
        final String red_content = red_content_et.getText().toString();
        if(!TextUtils.isEmpty(red_content)){
            content = red_content;
        }
        
        MsgRedModel msgRedModel = new MsgRedModel();
        msgRedModel.setContent(content);
        msgRedModel.setPacketsid(packetsid);
        
        Bundle bundle = new Bundle();
        bundle.putParcelable("forwardMsg", msgRedModel);
        Utils.startActivityForResult(this, PickTalkActivity.class,  bundle, 100);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is used by both PickTalkActivity and ChargeActivity, so an OK result
        // from either finishes this screen with RESULT_OK and no extras; other result codes for
        // 100 only hide the loading view.
        if(requestCode==100 && resultCode==RESULT_OK){
           setResult(RESULT_OK);
           finish();
        }else if(requestCode==100){
           loading.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate so the application's activity list drops this screen.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
    
    /**
     * Parsed from the wallet response; stays 0.0 until that arrives, and also when the status is
     * non-zero or the balance is empty.
     */
    private double myBalance;
	/**
	 * Copied from the wallet response only on status 0, even if the balance string was empty.
	 */
	private int haspaypassword;
	/**
	 * Called once from onCreate; the callback writes the fields whenever it arrives, so the send
	 * button's checks use whatever values are present at tap time.
	 */
	private void getMyBalance(){
		WalletHandle.getBalance(new WalletHandle.IGetBalanceResultListener() {
			@Override
			public void onGetBalanceResult(String balance, int status,int _haspaypassword) {
				if (status == 0) {
					if(!TextUtils.isEmpty(balance)){
						SendRedToGroupActivity.this.myBalance = Double.valueOf(balance);
					}					
					haspaypassword=_haspaypassword;
				}
			}
		});
	}
    
	/**
	 * Confirm opens ChargeActivity with request code 100, which onActivityResult also handles; no
	 * cancel listener is passed.
	 */
	private void showInsufficientBalanceDialog() {
		DialogUtility.showDialog(SendRedToGroupActivity.this, R.string.insufficient_balance, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
			@Override
			public void onClicked() {
				Intent intent = new Intent(SendRedToGroupActivity.this, ChargeActivity.class);
				startActivityForResult(intent, 100);
			}
		}, null);
	}    
}
