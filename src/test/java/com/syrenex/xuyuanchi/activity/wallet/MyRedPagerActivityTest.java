/*
 * Drives the wallet screens against locally started servers: a paid charge of 50 and a transfer of
 * 20 to a second customer set up the account through the API. The wallet, statement and bill
 * detail screens are then built in turn, each from the Intent the screen before it started. Each
 * load is followed by settle(), so assertions see the screen after its requests are answered; the
 * balance follows from the setup, 50.00 − 20.00 = ¥30.00.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.PAY_PWD;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.row;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.started;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.transfer.TransferInvokItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import standin.Store;

/** The wallet's balance, its statement filtered by subject, and a bill's detail. */
@RunWith(RobolectricTestRunner.class)
public class MyRedPagerActivityTest {
	private StandIns servers;

	@Before
	public void logIn() throws Exception {
		// startServers installs the counting executor that settle() waits on, so it has to run
		// before any screen or request.
		servers = WalletTestSupport.startServers();
		AppTestSupport.logIn(servers, "13800000001", "Ann");
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, null);
	}

	@Test
	public void showsTheBalanceAndTheStatementBySubject() throws Exception {
		// The transfer below is sent with PAY_PWD, so the pay password has to be set first.
		WalletTestSupport.setPayPassword(servers, PAY_PWD);
		WalletTestSupport.paidCharge("50");
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		TransferInvokItem transfer = new TransferInvokItem(bob.id + "", "20", "0.00", PAY_PWD, "lunch");
		new HttpText(transfer).Start();
		// Status 0 is success; checking it here keeps a failed transfer from showing up later as a
		// wrong balance.
		assertEquals(0, transfer.getOutput().status);

		Activity wallet = Robolectric.buildActivity(MyRedPagerActivity.class).setup().get();
		settle();
		assertEquals("¥30.00", text(wallet, R.id.my_money));
		// The title's right side starts the statement screen; started(wallet) waits for that
		// Intent so the statement opens as the app would open it.
		wallet.findViewById(R.id.title_right_layout).performClick();
		Activity statement = Robolectric.buildActivity(StatementActivity.class, started(wallet)).setup().get();
		settle();
		// newest first, after the list's header
		ListView list = (ListView) statement.findViewById(R.id.discover_listview);
		assertEquals("转账", row(list, 1, R.id.title_tv));
		assertEquals("-20.00", row(list, 1, R.id.money_tv));
		assertEquals("充值", row(list, 2, R.id.title_tv));
		assertEquals("+50.00", row(list, 2, R.id.money_tv));

		// The statement's title opens a subject dialog with two entries, the charge subject at 1.
		statement.findViewById(R.id.title_right_layout).performClick();
		settle();
		ListView subjects = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(2, subjects.getAdapter().getCount());
		assertEquals("充值", subjects.getAdapter().getItem(1));
		// Picking the charge subject reloads the statement, leaving one row in the wrapped
		// adapter, without the header.
		subjects.performItemClick(null, 1, 1);
		settle();
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals("充值", row(list, 1, R.id.title_tv));

		// Row 1 is now the charge, so its detail shows 50.00 in, and 50.00 left since nothing was
		// spent before it.
		list.performItemClick(null, 1, 1);
		Intent bill = started(statement);
		Activity detail = Robolectric.buildActivity(BillDetailActivity.class, bill).setup().get();
		settle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.in_amount), text(detail, R.id.tran_type));
		assertEquals("50.00", text(detail, R.id.amount_tv));
		assertEquals("50.00", text(detail, R.id.left_change));
		// The transaction number must be the one passed in the turnoverid extra.
		assertEquals(bill.getStringExtra("turnoverid"), text(detail, R.id.transaction_number));
	}
}
