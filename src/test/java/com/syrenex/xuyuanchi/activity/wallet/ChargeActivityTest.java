/*
 * Charges the balance from the wallet screen. An empty amount is refused with a toast, and an
 * amount of 20 starts the payment partner screen with the fee formatted to two decimals. When that
 * screen finishes without payment, the charge screen stays open and the balance stays 0.00. A paid
 * charge of 20 through the helper then shows the balance moving once money is really credited.
 * Each test starts the wallet servers and logs Ann in, and the servers stop afterwards.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.balance;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.paidCharge;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.started;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.text;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.alipay.ExternalPartner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Charging the balance from the wallet screen, with Alipay answering unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
	private StandIns servers;

	@Before
	public void logIn() throws Exception {
		servers = WalletTestSupport.startServers();
		AppTestSupport.logIn(servers, "13800000001", "Ann");
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, null);
	}

	@Test
	public void aChargeAlipayLeavesUnpaidKeepsTheBalance() throws Exception {
		Activity wallet = Robolectric.buildActivity(MyRedPagerActivity.class).setup().get();
		settle();
		// The wallet screen shows the amount with the currency sign, while balance() returns the
		// bare amount.
		assertEquals("¥0.00", text(wallet, R.id.my_money));
		wallet.findViewById(R.id.recharge_btn).performClick();
		Activity charge = Robolectric.buildActivity(ChargeActivity.class, started(wallet)).setup().get();

		charge.findViewById(R.id.next_btn).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_charge), toast());

		((EditText) charge.findViewById(R.id.amout_et)).setText("20");
		charge.findViewById(R.id.next_btn).performClick();
		// The typed "20" is handed on as "20.00" in total_fee.
		Intent order = started(charge);
		assertEquals(ExternalPartner.class.getName(), order.getComponent().getClassName());
		assertEquals("20.00", order.getStringExtra("total_fee"));
		// Robolectric only records started activities, so the partner screen is built from the
		// recorded intent by hand; the test then waits for it to finish on its own.
		Activity alipay = Robolectric.buildActivity(ExternalPartner.class, order).setup().get();
		waitFor(alipay::isFinishing);
		settle();
		// the charge screen stays open for another try, and nothing was credited
		assertFalse(charge.isFinishing());
		assertEquals("0.00", balance());

		// The helper credits the balance outside the screens, so the 20.00 shows that balance()
		// follows a real credit.
		paidCharge("20");
		assertEquals("20.00", balance());
	}
}
