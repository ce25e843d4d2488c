/*
 * Shows a chat's group funds on two tabs: selected type 2 lists fund costs in a flat ListView, and
 * type 1 lists income in the expandable RelationListView. onCreate reads chat_id and an optional
 * selected_type, binds views and listeners, then asks for the user's balance and the group total.
 * updateSelectedType restyles the tabs and starts the load for the chosen tab, while isGet and the
 * loading view track pending requests. Tapping a pending income entry of the current user checks
 * myBalance and haspaypassword before asking for the pay password and pledging through
 * doContributToGroupFunds. The add button, title menu and long-press delete depend on isadmin and
 * custId, which getGroupFunds fills.
 */
package com.syrenex.xuyuanchi.activity.funds;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.wallet.ChargeActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletHandle;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.pwd.SetPayPwdActivity;
import com.syrenex.xuyuanchi.weight.relationlistview.ExpandListAdapter;
import com.syrenex.xuyuanchi.weight.relationlistview.RelationListView;
import com.syrenex.xuyuanchi.widget.BottomDialog;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.PayPwdDialog;

import java.util.ArrayList;

public class FundsManageActivity extends BaseActivity {
	private TextView			cost_tv, income_tv, group_funds_tv;
	private Button				add_btn;
	private ListView			listview;
	private RelationListView	relationListView;
	/**
	 * Tab in use: 2 is the cost tab and the default, 1 is the income tab; it can be preset through
	 * the selected_type extra.
	 */
	private int					selectedType	= 2;
	/**
	 * Stays 0 until getMyBalance succeeds with a non-empty balance, so until then any positive
	 * pledge amount opens the insufficient-balance dialog.
	 */
	private double				myBalance;
	/**
	 * 1 means a pay password exists; it stays 0 until the balance call succeeds.
	 */
	private int					haspaypassword;
	private String				chat_id			= "";
	private String				custId;
	private int					isadmin			= 0;
	/**
	 * True while a total or list request is pending; the tab clicks are ignored during that time.
	 */
	private boolean				isGet			= false;
	private RelativeLayout		classmate_group_head;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_funds_manage_layout);
		// getStringExtra gives null when the extra is absent, replacing the "" default.
		chat_id = getIntent().getStringExtra("chat_id");
		if (getIntent().hasExtra("selected_type")) {
			selectedType = getIntent().getIntExtra("selected_type", 2);
		}
		initView();
		backListener();
		initListener();
		// The balance and pay-password flag fetched here are read later when an income entry is
		// tapped.
		getMyBalance();
		getGroupFunds();
	}

	@Override protected void initView() {
		group_funds_tv = (TextView) findViewById(R.id.group_funds_tv);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.funds_manager);
		((ImageView) findViewById(R.id.title_right_iv)).setImageResource(R.drawable.icon_more);
		cost_tv = (TextView) findViewById(R.id.cost_tv);
		income_tv = (TextView) findViewById(R.id.income_tv);
		add_btn = (Button) findViewById(R.id.add_btn);
		loading = findViewById(R.id.loading);
		listview = (ListView) findViewById(R.id.listview);
		relationListView = (RelationListView) findViewById(R.id.income_listview);
		// This call already starts the first list load, so the tab views, add_btn and both list
		// views must be bound before it.
		updateSelectedType(selectedType);
		// attachToRoot is false, so relationListView only supplies layout params; setHeaderView
		// then places the header.
		classmate_group_head = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_funds_group_header, relationListView, false);
		relationListView.setHeaderView(classmate_group_head);
		relationListView.setGroupIndicator(null);
	}

	@Override protected void initListener() {
		relationListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The adapter keeps a click status per group, 0 collapsed and 1 expanded, which is
				// toggled here; updateList then collapses the others, so at most one group stays
				// open.
				if (expandListAdapter.getGroupClickStatus(groupPosition) == 0) {
					expandListAdapter.setGroupClickStatus(groupPosition, 1);
					parent.expandGroup(groupPosition);
					parent.setSelectedGroup(groupPosition);
				} else if (expandListAdapter.getGroupClickStatus(groupPosition) == 1) {
					expandListAdapter.setGroupClickStatus(groupPosition, 0);
					parent.collapseGroup(groupPosition);
				}
				updateList(groupPosition);
				// Returning true consumes the click, so the list's own expand or collapse does not
				// run on top of the calls above.
				return true;
			}

		});

		relationListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// arrayList is the same list handed to expandListAdapter in getGroupFundsIncome,
				// so group and child positions index it directly.
				FundsInDetailEntity detailEntity = arrayList.get(groupPosition).arrayList.get(childPosition);
				// Only an entry with status 0 that belongs to the current user and has an amount
				// can be paid. Example: amount "50" with myBalance 30 opens the
				// insufficient-balance dialog; with myBalance 80 and haspaypassword 1 the password
				// dialog opens.
				if (detailEntity != null && detailEntity.status == 0 && detailEntity.custid.equals(QYXApplication.getCustId())
						&& !TextUtils.isEmpty(detailEntity.amount)) {
					double temp = (Double.valueOf(detailEntity.amount));
					if (temp > myBalance) {
						showInsufficientBalanceDialog();
					} else {
						if (haspaypassword == 1) {// 有支付密码
							showPayPwdDialog(detailEntity.contributid + "");
						} else {
							showSetPwdDialog();
						}
					}
				}
				return false;
			}
		});

		findViewById(R.id.title_right_iv_layout).setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				updateJoinGroupAmountDialog();
			}

		});

		cost_tv.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// Ignored while isGet is set, so a new tab load cannot start over a pending one.
				if (!isGet) {
					updateSelectedType(2);
				}
			}
		});
		income_tv.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				if (!isGet) {
					updateSelectedType(1);
				}
			}
		});

		add_btn.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("chat_id", chat_id);
				// The cost tab opens the record page and the income tab the receive page; request
				// code 100 makes onActivityResult reload on RESULT_OK.
				if (selectedType == 2) {
					intent.setClass(FundsManageActivity.this, RecordFundsActivity.class);
				} else {
					intent.setClass(FundsManageActivity.this, ReceiveFundsActivity.class);
				}
				startActivityForResult(intent, 100);
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				FundsOutEntity mFundsOutEntity = (FundsOutEntity) parent.getAdapter().getItem(position);
				// isadmin and custId come from getGroupFunds; deletion is offered only when that
				// admin is the current user.
				if (mFundsOutEntity != null && isadmin == 1 && custId.equals(QYXApplication.getCustId())) {
					showDetailFundsDailog(mFundsOutEntity.id);
				}
				return false;
			}
		});
	}

	private void showPayPwdDialog(final String contributid) {
		PayPwdDialog.showBottomRedDialog(this, new PayPwdDialog.IPayPwdInputFinishListener() {

			@Override public void onPayPwdInputFinish(final String payPwd) {
				doContributToGroupFunds(contributid, payPwd);
			}
		});
	}

	/** 认捐基金 */
	private void doContributToGroupFunds(final String contributid, String paypassword) {
		loading.setVisibility(View.VISIBLE);
		FundsHandle.doContributToGroupFunds(contributid, paypassword, new FundsHandle.IFundsListener() {

			@Override public void onFundsResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				// Status 0 returns RESULT_OK and closes the screen, 2605 is handled as
				// insufficient balance, and any other status shows the server message when there
				// is one.
				if (status == 0) {
					setResult(RESULT_OK);
					finish();// 认捐成功
				} else if (status == 2605) {
					showInsufficientBalanceDialog();
				} else if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
			}
		});
	}

	private void getMyBalance() {
		WalletHandle.getBalance(new WalletHandle.IGetBalanceResultListener() {

			@Override public void onGetBalanceResult(String balance, int status, int _haspaypassword) {
				if (status == 0) {
					// An empty balance leaves the previous value, but the pay-password flag is
					// still taken.
					if (!TextUtils.isEmpty(balance)) {
						myBalance = Double.valueOf(balance);
					}
					haspaypassword = _haspaypassword;
				}
			}
		});
	}

	// 余额不足
	private void showInsufficientBalanceDialog() {
		// Hides the loading view because this dialog is also reached from the pledge callback
		// while it is visible.
		loading.setVisibility(View.GONE);
		DialogUtility.showDialog(FundsManageActivity.this, R.string.insufficient_balance, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {

			@Override public void onClicked() {
				Intent intent = new Intent(FundsManageActivity.this, ChargeActivity.class);
				startActivityForResult(intent, 100);
			}
		}, null);
	}

	// 没有设置支付密码
	private void showSetPwdDialog() {
		DialogUtility.showDialog(FundsManageActivity.this, R.string.not_set_pay_pwd, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {

			@Override public void onClicked() {
				Intent intent = new Intent(FundsManageActivity.this, SetPayPwdActivity.class);
				startActivity(intent);
				// Both buttons close this screen; confirming first opens the pay-password setup
				// page.
				finish();
			}
		}, new IOnBottomDialogListener() {

			@Override public void onClicked() {
				finish();
			}
		});
	}

	// 删除基金支出
	private void showDetailFundsDailog(final int id) {
		DialogUtility.showDialog(FundsManageActivity.this, R.string.delete_funds_cost, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {

			@Override public void onClicked() {
				deleteFundsCost(id);
			}
		}, null);
	}

	private void deleteFundsCost(int id) {
		FundsHandle.deleteFundsCost(id, chat_id, new FundsHandle.IFundsListener() {

			@Override public void onFundsResult(int status, String msg) {
				// After a successful delete the group total and the current tab are reloaded; a
				// failed delete gives no feedback.
				if (status == 0) {
					getGroupFunds();
					updateSelectedType(selectedType);
				}
			}
		});
	}

	private void updateSelectedType(int type) {
		selectedType = type;
		// The selected tab gets the dark background with white text, the other a transparent
		// background with dark text, and the add button label follows the tab.
		if (selectedType == 2) {
			cost_tv.setBackgroundResource(R.color.the_main_color_black_normal);
			cost_tv.setTextColor(getResources().getColor(R.color.the_color_white));
			income_tv.setBackgroundResource(R.color.transparent);
			income_tv.setTextColor(getResources().getColor(R.color.the_main_color_black_normal));
			add_btn.setText(R.string.add_funds);
		} else {
			income_tv.setBackgroundResource(R.color.the_main_color_black_normal);
			income_tv.setTextColor(getResources().getColor(R.color.the_color_white));
			cost_tv.setBackgroundResource(R.color.transparent);
			cost_tv.setTextColor(getResources().getColor(R.color.the_main_color_black_normal));
			add_btn.setText(R.string.received_funds);
		}
		// Type 1 loads income; any other value loads the cost list, passing selectedType along to
		// getFundsList.
		if (selectedType == 1) {
			getGroupFundsIncome();
		} else {
			getFundsList();
		}
	}

	// 更改交群费用
	private void updateJoinGroupAmountDialog() {
		BottomDialog.showBottomDialog(FundsManageActivity.this, getResources().getString(R.string.update_join_group_amount), "", getResources().getString(R.string.cancel), -1, new IOnBottomDialogListener() {

			@Override public void onClicked() {
				// Started without a result code, so nothing here reloads when that page closes.
				Intent intent = new Intent(FundsManageActivity.this, UpdateJoinGroupAmountActivity.class);
				intent.putExtra("chat_id", chat_id);
				startActivity(intent);
			}
		}, null);
	}

	private void getGroupFunds() {
		isGet = true;
		loading.setVisibility(View.VISIBLE);
		FundsHandle.getChatFundsAmount((chat_id), new FundsHandle.IGetChatFundsAmount() {

			@Override public void onGetFundsAmount(GetFundsChatAmountInvokeItem.GetFundsChatAmountInvokeItemResult result) {
				isGet = false;
				// Message 0 hides the loading view; it is sent before the result checks, so the
				// view hides on a null or failed result too.
				myHandler.sendEmptyMessage(0);
				if (result != null) {
					if (result.status == 0) {
						isadmin = result._isadmin;
						custId = result.custid;
						// The add button and title menu appear only when the fetched admin flag is
						// 1 and the fetched custid matches the current user.
						if (result._isadmin == 1 && result.custid.equals(QYXApplication.getCustId())) {
							add_btn.setVisibility(View.VISIBLE);
							findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.title_right_iv_layout).setVisibility(View.GONE);
							add_btn.setVisibility(View.GONE);
						}
						group_funds_tv.setText(result.leftAmount + "");
					} else if (!TextUtils.isEmpty(result.msg)) {
						QYXApplication.showToast(result.msg);
					}
				}
			}
		});
	}

	/**
	 * arrayList backs the child clicks, and both fields are replaced on every successful income
	 * load.
	 */
	private ArrayList<FundsInEntity>	arrayList;
	private ExpandListAdapter			expandListAdapter;

	private void getGroupFundsIncome() {
		isGet = true;
		loading.setVisibility(View.VISIBLE);
		FundsHandle.getFundsRevenueList(chat_id, new FundsHandle.IGetFundsRevenueListener() {

			@Override public void onGetFundsRevenueResult(GetChatRevenueListInvokeItem.GetChatRevenueListInvokeItemResult result) {
				// A result arriving after the user left the income tab is dropped, leaving isGet
				// and the loading view to the newer request.
				if (selectedType != 1) {
					return;
				}
				isGet = false;
				myHandler.sendEmptyMessage(0);
				if (result != null && result.status == 0) {
					arrayList = result.arrayList;
					expandListAdapter = new ExpandListAdapter(FundsManageActivity.this, relationListView);
					expandListAdapter.setData(result.arrayList);
					relationListView.setAdapter(expandListAdapter);
					relationListView.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					// Each new adapter starts with every group collapsed and status 0, so the
					// click statuses match what the list shows.
					relationListView.setSelectedGroup(0);
					for (int i = 0; i < expandListAdapter.getGroupCount(); i++) {
						relationListView.collapseGroup(i);
						expandListAdapter.setGroupClickStatus(i, 0);
					}
				}
			}
		});
	}

	// Collapse every group except the clicked one
	private void updateList(int groupPosition) {
		for (int i = 0; i < expandListAdapter.getGroupCount(); i++) {
			if (groupPosition != i) {
				relationListView.collapseGroup(i);
				expandListAdapter.setGroupClickStatus(i, 0);
			}
		}
		// Refreshes the group rows after the click statuses above have changed.
		expandListAdapter.notifyDataSetChanged();
	}

	private FundsCostAdapter	mFundsCostAdapter;

	private void getFundsList() {
		isGet = true;
		loading.setVisibility(View.VISIBLE);
		// Captures the tab at request time, so a reply for an earlier tab is ignored once
		// selectedType has changed.
		final int requestType = selectedType;
		FundsHandle.getFundsList(chat_id, selectedType, new FundsHandle.IGetFundsListListener() {

			@Override public void onGetFundsResult(int status, String msg, ArrayList<FundsOutEntity> arrayList) {
				if (requestType != selectedType) {
					return;
				}
				isGet = false;
				myHandler.sendEmptyMessage(0);
				// On failure the current adapter and visible list are left as they were.
				if (status != 0) {
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
					return;
				}
				mFundsCostAdapter = new FundsCostAdapter(FundsManageActivity.this, arrayList);
				listview.setAdapter(mFundsCostAdapter);
				relationListView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Runs on the thread the activity was created on; message 0 hides the loading view, and other
	 * codes are ignored.
	 */
	private Handler				myHandler	= new Handler(new Handler.Callback() {

												@Override public boolean handleMessage(Message msg) {
													switch (msg.what) {
														case 0:
															if (loading != null) {
																loading.setVisibility(View.GONE);
															}
															break;
														default:
															break;
													}
													return false;
												}
											});

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 comes from both the add page and the charge page. The balance, the group
		// total and the current tab are reloaded only when that page returns RESULT_OK.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			getMyBalance();
			getGroupFunds();
			updateSelectedType(selectedType);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
