/*
 * Takes a bank card through adding, showing and deleting while the bank card screen stays open, so
 * its layout can be checked as each result reaches it. Adding goes through a card form, a bank
 * list screen that returns the chosen bank as an activity result, a confirm dialog and the SMS
 * code screen. Deleting takes a long click, a confirm dialog and the pay password, tried wrong and
 * then right. Each screen is built from the Intent the one before started, and settle() waits for
 * the app's requests between steps.
 */
package com.syrenex.xuyuanchi.bankcard;

import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.PAY_PWD;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.confirm;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.started;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.text;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.toast;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.typePayPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;
import com.syrenex.xuyuanchi.pwd.GetPayPwdVercodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** A bank card added with the SMS code, shown on the bank card screen, and deleted with the pay password. */
@RunWith(RobolectricTestRunner.class)
public class MyBankCardActivityTest {
	/**
	 * The server's recorded SMS codes are looked up by this phone.
	 */
	private static final String PHONE = "13800000001";
	private StandIns servers;

	@Before
	public void logIn() throws Exception {
		servers = WalletTestSupport.startServers();
		AppTestSupport.logIn(servers, PHONE, "Ann");
		// Deleting a card asks for the pay password, so it is set before each test.
		WalletTestSupport.setPayPassword(servers, PAY_PWD);
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, null);
	}

	@Test
	public void addsListsAndDeletesABankCard() throws Exception {
		Activity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
		settle();
		LinearLayout shown = (LinearLayout) cards.findViewById(R.id.bank_card_layout);
		// No card yet, so the layout is empty and the title's add button shows.
		assertEquals(0, shown.getChildCount());
		cards.findViewById(R.id.title_right_iv_layout).performClick();
		Activity add = Robolectric.buildActivity(AddBankCardActivity.class, started(cards)).setup().get();
		((EditText) add.findViewById(R.id.bank_card_num_et)).setText("6222021234567890123");
		((EditText) add.findViewById(R.id.name_et)).setText("Ann");

		add.findViewById(R.id.bank_card_name_et).performClick();
		Intent pick = started(add);
		Activity banks = Robolectric.buildActivity(BankListActivity.class, pick).setup().get();
		settle();
		ListView list = (ListView) banks.findViewById(R.id.listview);
		// Scans the bank list for the wanted name instead of relying on its position.
		int position = 0;
		while (!"招商银行".equals(list.getAdapter().getItem(position))) {
			position++;
		}
		list.performItemClick(null, position, position);
		assertTrue(banks.isFinishing());
		// Robolectric does not hand a finished activity's result to its caller by itself, so the
		// result the bank list set is given to the form against the pick request.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		assertEquals("招商银行", text(add, R.id.bank_card_name_et));

		add.findViewById(R.id.next_btn).performClick();
		settle();
		// Next shows a confirm dialog once its request is answered; confirming starts the code
		// screen.
		confirm();
		Intent next = started(add);
		// With 1 as the default, a missing type extra fails this check instead of passing.
		assertEquals(2, next.getIntExtra("type", 1));
		Activity code = Robolectric.buildActivity(GetPayPwdVercodeActivity.class, next).setup().get();
		((EditText) code.findViewById(R.id.verification_code_edit)).setText(servers.store.smsCodes.get(PHONE));
		code.findViewById(R.id.submit_btn).performClick();
		settle();
		assertEquals("bank card added", toast());
		assertTrue(code.isFinishing());
		// its broadcast has the bank card screen show the card in place of the add button
		assertEquals(1, shown.getChildCount());
		assertEquals("招商银行", text(cards, R.id.bank_card_type_name));
		// The number is shown masked: of 6222021234567890123 only the last three digits, 123,
		// remain.
		assertEquals("**** **** **** 123", text(cards, R.id.bank_card_name));
		assertEquals(View.GONE, cards.findViewById(R.id.title_right_iv_layout).getVisibility());

		// A long click starts deletion: a confirm dialog, then the pay-password dialog, whose
		// digits the server checks.
		shown.getChildAt(0).performLongClick();
		confirm();
		typePayPassword("000000");
		settle();
		assertEquals("wrong pay password", toast());
		// The wrong password leaves the card in place.
		assertEquals(1, shown.getChildCount());
		shown.getChildAt(0).performLongClick();
		confirm();
		typePayPassword(PAY_PWD);
		settle();
		assertEquals("bank card deleted", toast());
		assertEquals(0, shown.getChildCount());
		// With no card left, the add button shows again.
		assertEquals(View.VISIBLE, cards.findViewById(R.id.title_right_iv_layout).getVisibility());
	}
}
