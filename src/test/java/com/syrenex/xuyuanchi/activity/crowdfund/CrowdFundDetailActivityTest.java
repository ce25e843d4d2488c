/*
 * Tests paying into a group crowdfund from its detail screen as Bob. Ann, registered only in the
 * store, creates the fund by a direct server call, and Bob has a pay password and a balance of 50.
 * A wrong password leaves the balance alone and shows an error toast. The right one records Bob's
 * 30 in the pay list and leaves 20.
 */
package com.syrenex.xuyuanchi.activity.crowdfund;

import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.PAY_PWD;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.balance;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.row;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.text;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.toast;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.typePayPassword;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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

/** A member's help paid to a crowdfund of the group: a wrong pay password is refused, the right one pays. */
@RunWith(RobolectricTestRunner.class)
public class CrowdFundDetailActivityTest {
	private StandIns servers;
	/**
	 * Ann owns the group and the fund; Bob is the logged-in member who pays.
	 */
	private Store.Customer ann, bob;
	private String chatId;

	@Before
	public void logIn() throws Exception {
		servers = WalletTestSupport.startServers();
		ann = servers.store.register("13800000001", "secret", "Ann");
		bob = AppTestSupport.logIn(servers, "13800000002", "Bob");
		Store.Group group = servers.store.newGroup("Club", ann);
		// Bob is added to the group's members in the store.
		group.members.add(bob.id);
		chatId = group.id + "";
	}

	@After
	public void stopServers() throws Exception {
		// No push service was launched, so none is passed.
		AppTestSupport.stop(servers, null);
	}

	/** The detail as a crowdfund message in the chat opens it. */
	private static Activity detail(String fundId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrowdFundDetailActivity.class);
		intent.putExtra("fundid", fundId);
		Activity detail = Robolectric.buildActivity(CrowdFundDetailActivity.class, intent).setup().get();
		// Waits for the detail to load the fund before it is returned.
		settle();
		return detail;
	}

	@Test
	public void aMemberHelpsWithTheRightPayPassword() throws Exception {
		// Ann starts it in the group from her phone
		String fundId = AppTestSupport.call(servers, ann, "Purse/Crowdfund/createCrowdfund", "chatid", chatId, "amount", "100",
				"memo", "旅行 trip").getAsJsonObject("data").get("fundid").getAsString();

		WalletTestSupport.setPayPassword(servers, PAY_PWD);
		// Charges 50 into Bob's wallet, the starting balance asserted below.
		WalletTestSupport.paidCharge("50");
		Activity helped = detail(fundId);
		// The detail names Ann, the one who started the fund.
		assertEquals("Ann", text(helped, R.id.received_name));
		((EditText) helped.findViewById(R.id.pay_et)).setText("30");
		helped.findViewById(R.id.pay_btn).performClick();
		// A password other than the one set, so the payment is refused.
		typePayPassword("000000");
		settle();
		assertEquals(helped.getString(R.string.pay_pwd_error), toast());
		// The refused payment leaves the 50 untouched.
		assertEquals("50.00", balance());
		((EditText) helped.findViewById(R.id.pay_et)).setText("30");
		// The amount is typed again before retrying.
		helped.findViewById(R.id.pay_btn).performClick();
		typePayPassword(PAY_PWD);
		settle();
		assertEquals("Bob", row((ListView) helped.findViewById(R.id.pay_list), 0, R.id.nick_name_tv));
		assertEquals("30.00", row((ListView) helped.findViewById(R.id.pay_list), 0, R.id.amount_tv));
		// 50 − 30 = 20 left after the payment.
		assertEquals("20.00", balance());
	}
}
