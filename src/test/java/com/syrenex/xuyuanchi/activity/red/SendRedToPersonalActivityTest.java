/*
 * Opens the personal red packet screen as a one-to-one chat does and pays a packet of 12 twice. A
 * wrong pay password leaves the screen open and the balance at 30. The right one finishes the
 * screen with RESULT_OK, returns the message in the result and brings the balance to 18. Each test
 * starts the wallet servers, logs Ann in, sets her pay password and charges 30, and the servers
 * stop afterwards.
 */
package com.syrenex.xuyuanchi.activity.red;

import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.PAY_PWD;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.balance;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.text;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.toast;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.typePayPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import standin.StandIns;
import standin.Store;

/** A red packet to a person, paid from the balance with the pay password. */
@RunWith(RobolectricTestRunner.class)
public class SendRedToPersonalActivityTest {
	private StandIns servers;

	@Before
	public void logIn() throws Exception {
		servers = WalletTestSupport.startServers();
		AppTestSupport.logIn(servers, "13800000001", "Ann");
		WalletTestSupport.setPayPassword(servers, PAY_PWD);
		WalletTestSupport.paidCharge("30");
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, null);
	}

	@Test
	public void aRedPacketToAPersonTakesItsAmountFromTheBalance() throws Exception {
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		// as a one-to-one chat opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendRedToPersonalActivity.class);
		// The receiver's id is passed as a string, as the chat passes it, and chat_name fills the
		// heading checked below.
		intent.putExtra("chat_id", bob.id + "");
		intent.putExtra("chat_name", "Bob");
		Activity send = Robolectric.buildActivity(SendRedToPersonalActivity.class, intent).setup().get();
		settle();
		// The heading is a fixed prefix followed by the chat_name extra.
		assertEquals("发红包给Bob", text(send, R.id.send_to_red));
		((EditText) send.findViewById(R.id.red_total_money_et)).setText("12");
		((EditText) send.findViewById(R.id.red_content_et)).setText("恭喜");

		send.findViewById(R.id.send_btn).performClick();
		// A pay password other than PAY_PWD, which the server must refuse.
		typePayPassword("000000");
		settle();
		assertEquals("wrong pay password", toast());
		assertFalse(send.isFinishing());
		// A refused payment takes nothing, so the balance is still the 30 charged in setup.
		assertEquals("30.00", balance());

		// The same screen is submitted again, with the amount and message typed earlier still in
		// place.
		send.findViewById(R.id.send_btn).performClick();
		typePayPassword(PAY_PWD);
		settle();
		assertTrue(send.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		// The message goes back under the extra "content" to whatever opened the screen for a
		// result.
		assertEquals("恭喜", shadowOf(send).getResultIntent().getStringExtra("content"));
		// The 30 charged minus the 12 sent.
		assertEquals("18.00", balance());
	}
}
