/*
 * Transfers money from Ann to Bob through the transfer screen, opened as a friend's detail screen
 * opens it, and checks both balances by logging in as each. A second test stops the API server and
 * checks that the transfer detail screen does not leave its progress dialog showing. Each test
 * starts the wallet servers, logs Ann in, sets her pay password and charges 50, and the servers
 * stop afterwards.
 */
package com.syrenex.xuyuanchi.activity.transfer;

import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.PAY_PWD;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.balance;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.logInAs;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.text;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.toast;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.typePayPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;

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

/** Money transferred to a friend from the balance. */
@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {
	private StandIns servers;

	@Before
	public void logIn() throws Exception {
		servers = WalletTestSupport.startServers();
		AppTestSupport.logIn(servers, "13800000001", "Ann");
		WalletTestSupport.setPayPassword(servers, PAY_PWD);
		WalletTestSupport.paidCharge("50");
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, null);
	}

	@Test
	public void transfersMoneyToAFriend() throws Exception {
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		// as the friend's detail screen opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class);
		// Three extras name the receiver: the id as a string, the display name checked below, and
		// the phone as the account.
		intent.putExtra("cust_id", bob.id + "");
		intent.putExtra("cust_name", "Bob");
		intent.putExtra("cust_account", bob.phone);
		Activity transfer = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
		settle();
		assertEquals("Bob", text(transfer, R.id.transfer_name_tv));
		((EditText) transfer.findViewById(R.id.amount_et)).setText("20");
		((EditText) transfer.findViewById(R.id.remark_et)).setText("lunch");
		transfer.findViewById(R.id.comfirm_btn).performClick();
		typePayPassword(PAY_PWD);
		// Settling lets the transfer request complete before the toast and the finish are checked.
		settle();
		assertEquals("transferred", toast());
		assertTrue(transfer.isFinishing());
		// The 50 charged minus the 20 sent.
		assertEquals("30.00", balance());
		// Logging in as Bob makes balance() read his wallet, which holds only the 20 he received.
		logInAs(bob);
		assertEquals("20.00", balance());
	}

	@Test
	public void aTransferDetailThatCannotBeFetchedTakesTheProgressDown() throws Exception {
		// the API can't be reached
		servers.api.stop();
		// Any turnover id does here, since the request cannot reach the API.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferDetailActivity.class).putExtra("turnoverid", "T1");
		Robolectric.buildActivity(TransferDetailActivity.class, intent).setup();
		settle();
		// The latest dialog is the progress dialog the detail screen showed on start, and the
		// failed fetch must have dismissed it.
		assertFalse("the progress is still shown", ShadowDialog.getLatestDialog().isShowing());
	}
}
