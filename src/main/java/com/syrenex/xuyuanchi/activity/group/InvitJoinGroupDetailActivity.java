/*
 * Shows a group invitation and lets anyone other than the group's creator accept it by paying a
 * join amount. onCreate reads the group id, contribution id and inviter id from the intent, then
 * calls getBalance to fill myBalance and hasPassword and getData to load the group. Group results
 * reach the views through myHandler: message 0 hides loading, 1 renders the group and 2 shows the
 * deleted-group dialog. Pressing df_btn compares the balance with payAmount, then asks for the pay
 * password or offers to set one. An accepted invite opens the group chat, and a top-up started
 * from the low-balance dialog comes back through onActivityResult with request code 100.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.wallet.ChargeActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletHandle;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.callback.OnGetGroupTalk;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.invokeitems.group.GetGroupMessageDetail;
import com.syrenex.xuyuanchi.pwd.SetPayPwdActivity;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.PayPwdDialog;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitJoinGroupDetailActivity extends BaseActivity {
	private RoundImageView group_avatar;
	private TextView group_size_tv, invite_join_group, join_group_amount_tv,
			invite_sent_tv;
	private Button df_btn;
	/**
	 * chatid is the group id used for the avatar, the load, the accept call and the chat session,
	 * so it must parse as a long by startChat. The other two stay null when their extras are
	 * absent and are passed on as they are.
	 */
	private String chatid = "", contributid,invitecustid;
	/**
	 * Stays 0 unless the loaded group has org_type_id 3 and an "amount" key in its
	 * group_info_json.
	 */
	private double payAmount;
	/**
	 * Only 1 leads to the password dialog, and any other value offers to set a password. The field
	 * keeps 0 until a balance reply with status 0 arrives.
	 */
	private int hasPassword = 0;
	private LinearLayout content_layout;
	/**
	 * Stays 0 until a successful balance reply, so an early click with a positive payAmount shows
	 * the low-balance dialog.
	 */
	private double myBalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_invit_join_group_layout);
		chatid = getIntent().getStringExtra("chatid");
		if (getIntent().hasExtra("contributid")) {
			contributid = getIntent().getStringExtra("contributid");
		}
		if (getIntent().hasExtra("invitecustid")) {
			invitecustid = getIntent().getStringExtra("invitecustid");
		}
		// Views are bound before listeners and before either request, because both replies write
		// into those views and fields.
		initView();
		initListener();
		backListener();
		getBalance();
		getData();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.invit_group);
		group_avatar = (RoundImageView) findViewById(R.id.group_avatar);
		group_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(chatid,
				2));
		group_size_tv = (TextView) findViewById(R.id.group_size_tv);
		loading = findViewById(R.id.loading);
		join_group_amount_tv = (TextView) findViewById(R.id.join_group_amount_tv);
		invite_join_group = (TextView) findViewById(R.id.invite_join_group);
		join_group_amount_tv = (TextView) findViewById(R.id.join_group_amount_tv);
		invite_sent_tv = (TextView) findViewById(R.id.invite_sent_tv);
		df_btn = (Button) findViewById(R.id.df_btn);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
	}

	@Override
	protected void initListener() {
		df_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The local balance check runs before any password prompt, and the server can
				// still answer 2605 later in accpetJoinGroup.
				if(myBalance < payAmount){ //金额不足
					showInsufficientBalanceDialog();
					return;
				}
				if(hasPassword == 1){
					showPayPwdDialog();
				}else{
					showSetPwdDialog();
				}
			}
		});
	}
	
	/**
	 * Both buttons close this page. Confirm first opens SetPayPwdActivity.
	 */
	private void showSetPwdDialog() {
		DialogUtility.showDialog(InvitJoinGroupDetailActivity.this,
				R.string.not_set_pay_pwd, R.string.sure, R.string.cancel,
				true, new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						Intent intent = new Intent(
								InvitJoinGroupDetailActivity.this,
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
	 * Both callbacks first post message 0 to hide loading. Success posts message 1 with the group
	 * only when the result is non-null with status 0. Failure posts 2 only for status "1400", so
	 * any other failure leaves content_layout hidden.
	 */
	private void getData() {
		loading.setVisibility(View.VISIBLE);
		GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
		groupMangerHandler.getNewGroup(chatid, new OnGetGroupTalk() {

			@Override
			public void onSucceeful(String total_count,
					GetGroupMessageDetail.GetGroupMessageDetailResult groupmsg) {
				myHandler.sendEmptyMessage(0);
				if (groupmsg != null && groupmsg.status == 0) {
					Message msg = myHandler.obtainMessage();
					msg.obj = groupmsg.groupTalk;
					msg.what = 1;
					myHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailed(String status) {
				myHandler.sendEmptyMessage(0);
				if(!TextUtils.isEmpty(status)){
					if(Integer.valueOf(status) == 1400){
						// 已删除
						myHandler.sendEmptyMessage(2);
					}
				}
			}
		});

	}
	
	/**
	 * Reached through message 2. Its single button only closes the page.
	 */
	private void updateGroupInfoDialog(){
		DialogUtility.showSingleBtnDialog(InvitJoinGroupDetailActivity.this, R.string.group_is_deleted, R.string.i_got,
				true,
				new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						finish();
					}
				});
	}

	/**
	 * A Handler built from a Callback runs on the looper of the thread that creates it, here the
	 * activity's thread, so replies touch views only in here. Returning false lets
	 * Handler.handleMessage run as well.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
			if (msg.what == 1) {
				GroupTalkEntity groupTalk = (GroupTalkEntity) msg.obj;
				if (groupTalk != null) {
					// Only org_type_id 3 groups carry a price, read from a JSON string. For
					// example {"amount":"20"} gives payAmount 20.0.
					if(groupTalk.org_type_id == 3){
						if (!TextUtils.isEmpty(groupTalk.group_info_json)) {
							try {
								JSONObject json = new JSONObject(
										groupTalk.group_info_json);
								if (json != null && json.has("amount")) {
									String amount = json.optString("amount");
									payAmount = Double.valueOf(amount);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					content_layout.setVisibility(View.VISIBLE);
					group_size_tv.setText(MessageFormat.format(getResources()
							.getString(R.string.group_talk_memeber),
							groupTalk.has_count));
					// The creator sees only the invite-sent text, and everyone else sees the
					// inviter line, the price and the pay button.
					if(groupTalk.creator_cust_id.equals(QYXApplication.getCustId())){ //创建者
						join_group_amount_tv.setVisibility(View.GONE);
						invite_join_group.setVisibility(View.GONE);
						invite_sent_tv.setVisibility(View.VISIBLE);
						df_btn.setVisibility(View.GONE);
					}else{
						join_group_amount_tv.setVisibility(View.VISIBLE);
						invite_join_group.setVisibility(View.VISIBLE);
						invite_sent_tv.setVisibility(View.GONE);
						df_btn.setVisibility(View.VISIBLE);
					}
					
					invite_join_group.setText(MessageFormat.format(getResources()
							.getString(R.string.invite_join_group),
							groupTalk.creator_cust_name));
					// MessageFormat renders the double through the default-locale NumberFormat, so
					// 20.0 shows as "20" and 1234.5 as "1,234.5".
					join_group_amount_tv.setText(MessageFormat.format(getResources()
							.getString(R.string.join_group_amount),
							payAmount));
					int color = Color.argb(255,255,102,0);
					ForegroundColorSpan normalSpan = new ForegroundColorSpan(
							color);

					SpannableStringBuilder builder = new SpannableStringBuilder(
							join_group_amount_tv.getText().toString());
					// Colours from character 6 up to three characters before the end. For a
					// 12-character text that is characters 6, 7 and 8, so the highlighted part
					// depends on the fixed prefix and suffix lengths of join_group_amount.
					builder.setSpan(normalSpan, 6, join_group_amount_tv
							.getText().toString().length() - 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					join_group_amount_tv.setText(builder);
					
					// Runs after the creator branch and overrides it: a non-creator with
					// join_status 1 loses the pay button and sees invited_group instead.
					if(groupTalk.join_status == 1 && !groupTalk.creator_cust_id.equals(QYXApplication.getCustId())){
						df_btn.setVisibility(View.GONE);
						invite_sent_tv.setText(R.string.invited_group);
						invite_sent_tv.setVisibility(View.VISIBLE);
					}
				}
			}
			
			if(msg.what == 2){
				updateGroupInfoDialog();
			}
			return false;
		}
	});
	
	private void showInsufficientBalanceDialog() {
		// Also reached from the accept reply, so loading is cleared here. Cancel has no listener
		// and simply closes the dialog.
		loading.setVisibility(View.GONE);
		DialogUtility.showDialog(this, R.string.insufficient_balance,
				R.string.sure, R.string.cancel, true,
				new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						Intent pushIntent = new Intent(
								InvitJoinGroupDetailActivity.this,
								ChargeActivity.class);
						// Request code 100 is matched in onActivityResult to reload the balance
						// after a top-up.
						startActivityForResult(pushIntent, 100);
					}
				}, null);
	}

	/**
	 * Passes the fixed values 2 and 1 with the contribution id, the typed password, the group id
	 * and the inviter id. Status 0 opens the chat, and 2605 and 2610 get dedicated handling. Any
	 * other status shows the server message only if it is non-empty, and otherwise nothing visible
	 * happens.
	 */
	private void accpetJoinGroup(String passwrod) {
		GroupMangerHandler.acceptJoinGroup(2, contributid, 1, passwrod, chatid, invitecustid, new GroupMangerHandler.IAcceptJoinGroupListener() {
			
			@Override
			public void onAcceptJoinGroupResult(int status, String msg) {
				if (status == 0){
					startChat();
					
				}else if(status == 2605){ //余额不足
					showInsufficientBalanceDialog();
					
				}else if(status == 2610){ //支付密码错误
					loading.setVisibility(View.GONE);
					QYXApplication.showToast(R.string.pay_pwd_error);
				}else if(!TextUtils.isEmpty(msg)){
					loading.setVisibility(View.GONE);
					QYXApplication.showToast(msg); 
				}
			}
		});
	}

	/**
	 * Opens ChatActivity as session type 2 with operation type 3. CLEAR_TOP closes activities
	 * above an existing ChatActivity in the task, and finish drops this page.
	 */
	private void startChat(){
		Intent intent = new Intent(this, ChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bu = new Bundle();
		SessionModel sessionModel = new SessionModel();
		sessionModel.setSessionId(Long.valueOf(chatid));
		sessionModel.setSessionType(2);
		sessionModel.setOperationType(3);
		bu.putParcelable("session", sessionModel);
		intent.putExtras(bu);
		startActivity(intent);
		finish();
	}
	
	private void showPayPwdDialog() {
		PayPwdDialog.showBottomRedDialog(this,
				new PayPwdDialog.IPayPwdInputFinishListener() {
					@Override
					public void onPayPwdInputFinish(String payPwd) {
						// An empty password sends nothing.
						if (!TextUtils.isEmpty(payPwd)) {
							accpetJoinGroup(payPwd);
						}
					}
				});
	}
	
	private void getBalance(){
		WalletHandle.getBalance(new WalletHandle.IGetBalanceResultListener() {
			
			@Override
			public void onGetBalanceResult(String balance, int status, int _haspaypassword) {
				// Only status 0 changes state. An empty balance string keeps the previous
				// myBalance but still updates hasPassword.
				if(status == 0){
					if(!TextUtils.isEmpty(balance)){
						myBalance = Double.valueOf(balance);
					}
					hasPassword = _haspaypassword;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			getBalance();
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
		// Pairs with addActivity in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
