/*
 * Shows one transfer record whose turnover id arrives in the launching intent. onCreate binds the
 * views, then getTransferDetail shows a progress HUD and asks TransferHandle for the record. The
 * callback fills in the name, amount, date, masked phone, avatar and memo from the f-prefixed and
 * common fields. It stores fcustid in custId and only then makes the scroll view visible. Tapping
 * the account row opens that customer's details once custId is set.
 */
package com.syrenex.xuyuanchi.activity.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.RoundImageView;
import com.syrenex.xuyuanchi.widget.ZProgressHUD;

/**
 * 转账详情页面
 * 
 */
public class TransferDetailActivity extends BaseActivity {

	private TextView nick_name, transfer_amount, create_date_tv, reason_tv,
			account_tv;
	private RoundImageView avatar_iv;
	private ZProgressHUD zProgressHUD;
	private ScrollView scroll_view;

	/**
	 * Null until a successful detail reply arrives, so earlier taps on the account row do nothing.
	 */
	private String custId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_transfer_detail_layout);
		String turnoverid = getIntent().getStringExtra("turnoverid");
		initView();
		initListener();
		backListener();
		getTransferDetail(turnoverid);
	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.transfer_detail);
		transfer_amount = (TextView) findViewById(R.id.transfer_amount);
		nick_name = (TextView) findViewById(R.id.nick_name);
		create_date_tv = (TextView) findViewById(R.id.create_date_tv);
		reason_tv = (TextView) findViewById(R.id.reason_tv);
		account_tv = (TextView) findViewById(R.id.account_tv);
		avatar_iv = (RoundImageView) findViewById(R.id.avatar_iv);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.account_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!TextUtils.isEmpty(custId)) {
							Intent intent = new Intent(
									TransferDetailActivity.this,
									UserDetailActivity.class);
							intent.putExtra("cust_id", custId);
							startActivity(intent);
						}
					}
				});
	}

	private void getTransferDetail(String turnoverid) {
		zProgressHUD.show();
		TransferHandle.getTransferDetail(turnoverid, new TransferHandle.ITarsferListener() {

			@Override
			public void getTarsferResult(int status, String msg,
					TransferEntity mTransferEntity) {
				// The HUD is dismissed on every reply, success or failure.
				zProgressHUD.dismiss();
				if (status == 0) {
					if (mTransferEntity != null) {
						// The long id is stored as text for the account-row click and is also used
						// for the avatar URL.
						custId = mTransferEntity.fcustid + "";
						nick_name.setText(mTransferEntity.fnickname);
						transfer_amount.setText(mTransferEntity.amount);
						create_date_tv.setText(mTransferEntity.createtime);
						if (!TextUtils.isEmpty(mTransferEntity.fmobile)) {
							String fmobile = mTransferEntity.fmobile;
							// Masks the middle of the phone number: for "12345678901" it keeps
							// "123", adds "****" and the part from index 8, giving "123****901".
							account_tv
									.setText(fmobile.substring(0, 3)
											+ "****"
											+ fmobile.substring(8,
													fmobile.length()));
						}
						avatar_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(
								mTransferEntity.fcustid + "",
								1));
						// Without a memo, the reason view keeps whatever text the layout gave it.
						if (!TextUtils.isEmpty(mTransferEntity.memo)) {
							reason_tv.setText(mTransferEntity.memo);
						}
						scroll_view.setVisibility(View.VISIBLE);
					}
				} else {
					// On failure the scroll view is not made visible, and only a non-empty message
					// is shown.
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}

}
