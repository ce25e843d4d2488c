/*
 * Covers withdrawing cash from the wallet to a bank card, and checks that payment request items
 * keep the pay password out of their URLs. Before each test Ann logs in, gets a pay password and
 * adds a card using an SMS code the server store issues, and the card request must answer status 0
 * before the test goes on. The withdrawal test first tries with an empty balance, then charges 50
 * and withdraws 10, checking the detail screen it starts and the balance left.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.PAY_PWD;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.balance;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.started;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.toast;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.typePayPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.activity.crowdfund.SOSTransferInvokItem;
import com.syrenex.xuyuanchi.activity.funds.DoContributInvokeItem;
import com.syrenex.xuyuanchi.activity.red.CreateRedInvokItem;
import com.syrenex.xuyuanchi.activity.transfer.TransferInvokItem;
import com.syrenex.xuyuanchi.bankcard.AddBankCardNumInvokeItem;
import com.syrenex.xuyuanchi.bankcard.DeleteBankCardNumInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.person.ResetPayPwdInvokItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Withdrawing cash from the wallet to the bank card. */
@RunWith(RobolectricTestRunner.class)
public class CashActivityTest {
	/**
	 * The phone Ann logs in with; the same number is used to get the SMS code the card request
	 * needs.
	 */
	private static final String PHONE = "13800000001";
	private StandIns servers;

	@Before
	public void logIn() throws Exception {
		servers = WalletTestSupport.startServers();
		AppTestSupport.logIn(servers, PHONE, "Ann");
		WalletTestSupport.setPayPassword(servers, PAY_PWD);
		// The bank name given here is the one the withdrawal later passes to its detail screen.
		AddBankCardNumInvokeItem card = new AddBankCardNumInvokeItem("6222021234567890123", "招商银行", "Ann",
				servers.store.newSmsCode(PHONE));
		new HttpText(card).Start();
		// Status 0 is the success answer; checking it here makes a failed card setup stop the test
		// at its cause.
		assertEquals(0, card.getOutPut().status);
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, null);
	}

	/** The withdrawal screen as the wallet opens it, with the balance it shows. */
	private static Activity openCash() throws Exception {
		Activity wallet = Robolectric.buildActivity(MyRedPagerActivity.class).setup().get();
		settle();
		wallet.findViewById(R.id.withdrawals_btn).performClick();
		return Robolectric.buildActivity(CashActivity.class, started(wallet)).setup().get();
	}

	@Test
	public void aWithdrawalIsRefusedWhileTheBalanceIsShortAndMadeAfterAPaidCharge() throws Exception {
		Activity cash = openCash();
		// Tapping next with no amount only shows the prompt toast.
		cash.findViewById(R.id.next_btn).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_cash_amount), toast());
		((EditText) cash.findViewById(R.id.amout_et)).setText("10");
		// An amount of 10 against an empty balance shows the error text and disables next, with no
		// settle or server call in between.
		assertEquals(View.VISIBLE, cash.findViewById(R.id.error_tv).getVisibility());
		assertFalse(cash.findViewById(R.id.next_btn).isEnabled());

		WalletTestSupport.paidCharge("50");
		// A fresh screen is opened because the first one was set up from the wallet before the
		// charge.
		cash = openCash();
		((EditText) cash.findViewById(R.id.amout_et)).setText("10");
		assertTrue(cash.findViewById(R.id.next_btn).isEnabled());
		cash.findViewById(R.id.next_btn).performClick();
		settle();
		typePayPassword(PAY_PWD);
		settle();
		// The withdrawal ends by starting the detail screen with the amount as typed, "10", and
		// the card's bank name.
		Intent done = started(cash);
		assertEquals(CashDetailActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("10", done.getStringExtra("amount"));
		assertEquals("招商银行", done.getStringExtra("bankname"));
		// The 50 charged minus the 10 withdrawn.
		assertEquals("40.00", balance());
	}

	@Test
	public void noPaymentCarriesThePayPasswordInItsUrl() throws Exception {
		// One request item for each payment kind, from withdrawal and transfer through card
		// deletion and pay password reset, each built with PAY_PWD.
		HttpInvokeItem[] payments = { new CashInvokItem("1", PAY_PWD), new TransferInvokItem("2", "1", "1", PAY_PWD, ""),
				new SOSTransferInvokItem("3", PAY_PWD, "1", ""), new DoContributInvokeItem("4", PAY_PWD),
				new CreateRedInvokItem("1", "1", 1, "", PAY_PWD), new DeleteBankCardNumInvokeItem("6222021234567890123", PAY_PWD),
				new ResetPayPwdInvokItem(PAY_PWD, "0000") };
		for (HttpInvokeItem payment : payments) {
			// The URL is the failure message, so a failure shows where the password appeared. The
			// second check proves the password is still sent, as a request parameter.
			assertFalse(payment.GetUrl(), payment.GetUrl().contains(PAY_PWD));
			assertTrue(payment.GetRequestParams().containsValue(PAY_PWD));
		}
	}
}
