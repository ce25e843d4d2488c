/*
 * Shows the details of one wallet transaction, looked up by the "turnoverid" extra passed by the
 * launching screen. onCreate binds the views in initView before getTransferDetail runs, because
 * the callback writes into those views; a progress HUD covers the wait. The sign of the returned
 * amount picks the income or expense labels. The activity registers itself with the application on
 * create and removes itself on destroy.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.transfer.TransferEntity;
import com.syrenex.xuyuanchi.activity.transfer.TransferHandle;
import com.syrenex.xuyuanchi.widget.ZProgressHUD;

/**
 * 账单详情界面
 */
public class BillDetailActivity extends BaseActivity{

	private TextView tran_type;  //标题 收入、支出
	private TextView amount_tv;  //金额
	private TextView reason_tv;	 // 转让原因
	private TextView create_date_tv; // 订单创建时间
	private TextView type_tv;        // 花费或者收益 判断
	private TextView transaction_number; // 流水号
	private TextView left_change;        // 账户剩余
	private ZProgressHUD zProgressHUD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_bill_detail_layout);
		String turnoverid = getIntent().getStringExtra("turnoverid");
		initView();
		initListener();
		backListener();
		getTransferDetail(turnoverid);
	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		((TextView)findViewById(R.id.title_textview)).setText(R.string.transfer_detail);
		amount_tv  = (TextView) findViewById(R.id.amount_tv);
		tran_type  = (TextView) findViewById(R.id.tran_type);
		reason_tv  = (TextView) findViewById(R.id.reason_tv);
		create_date_tv = (TextView) findViewById(R.id.create_date_tv);
		type_tv    = (TextView) findViewById(R.id.type_tv);
		transaction_number = (TextView) findViewById(R.id.transaction_number);
		left_change = (TextView) findViewById(R.id.left_change);
	}

	@Override
	protected void initListener() {
		
	}
	
	/**
	 * Fetches the record through TransferHandle. The HUD is dismissed first in the callback, so it
	 * closes on success and on failure.
	 */
	private void getTransferDetail(String turnoverid) {
		zProgressHUD.show();
		TransferHandle.getTransferDetail(turnoverid, new TransferHandle.ITarsferListener() {
			
			@Override
			public void getTarsferResult(int status, String msg, TransferEntity mTransferEntity) {
				zProgressHUD.dismiss();
				// Status 0 means success. Any other status shows the server message as a toast,
				// only when it is non-empty, and leaves the fields as the layout set them.
				if(status == 0) {
					
					if(mTransferEntity != null) {
						// A leading minus marks money leaving the account: "-12.50" gets the
						// expense labels and is shown as "12.50". Any other amount is treated as
						// income.
						if(mTransferEntity.amount.startsWith("-")) {
							tran_type.setText(R.string.out_amount);
							type_tv.setText(R.string.cost);
						}else {
							tran_type.setText(R.string.in_amount);
							type_tv.setText(R.string.income);
						}
						// replace strips every minus sign, not only the leading one, so the
						// displayed amount is always unsigned.
						amount_tv.setText(mTransferEntity.amount.replace("-", ""));
						create_date_tv.setText(mTransferEntity.createtime);
						transaction_number.setText(mTransferEntity.turnoverid);
						left_change.setText(mTransferEntity.leftamount);
						// The reason field keeps its layout default when memo is null or empty.
						if(!TextUtils.isEmpty(mTransferEntity.memo)){
							reason_tv.setText(mTransferEntity.memo);
						}
					}
				}else {
					if(!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
