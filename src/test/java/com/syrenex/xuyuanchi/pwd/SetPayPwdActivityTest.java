/*
 * Sets the pay password twice through the screens, each time checking that a wrong SMS code is
 * refused before the right one is accepted, then checks the result through the API. setPayPassword
 * types the password, confirms the dialog and hands the Intent it started to the code screen; the
 * right code is the one the server recorded for PHONE. After the second setting, paying a red
 * packet shows which password the server holds.
 */
package com.syrenex.xuyuanchi.pwd;

import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.confirm;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.started;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.red.CreateRedInvokItem;
import com.syrenex.xuyuanchi.activity.wallet.BalanceRedInvokItem;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** Setting the pay password, and setting it again, with the SMS code the API sends. */
@RunWith(RobolectricTestRunner.class)
public class SetPayPwdActivityTest {
	/**
	 * The server's recorded SMS codes are looked up by this phone.
	 */
	private static final String PHONE = "13800000001";
	private StandIns servers;

	@Before
	public void logIn() throws Exception {
		servers = WalletTestSupport.startServers();
		AppTestSupport.logIn(servers, PHONE, "Ann");
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, null);
	}

	/** Types the six digits on the pay-password screen and the SMS code on the screen it opens. */
	private Activity setPayPassword(String pwd) throws Exception {
		Activity set = Robolectric.buildActivity(SetPayPwdActivity.class).setup().get();
		((EditText) set.findViewById(R.id.password_edit)).setText(pwd);
		// Lets what the typing triggers finish before the dialog is confirmed.
		settle();
		confirm();
		Intent next = started(set);
		// The new password reaches the code screen in the new_pay_pwd extra.
		assertEquals(pwd, next.getStringExtra("new_pay_pwd"));
		String sent = servers.store.smsCodes.get(PHONE);
		Activity code = Robolectric.buildActivity(GetPayPwdVercodeActivity.class, next).setup().get();
		((EditText) code.findViewById(R.id.verification_code_edit)).setText(sent.equals("000000") ? "000001" : "000000");
		code.findViewById(R.id.submit_btn).performClick();
		settle();
		assertEquals("wrong SMS code", toast());
		// A refused code keeps the code screen open for another try.
		assertFalse(code.isFinishing());
		((EditText) code.findViewById(R.id.verification_code_edit)).setText(sent);
		code.findViewById(R.id.submit_btn).performClick();
		settle();
		return code;
	}

	/** The status a red packet gets with the pay password: 2510 when it is wrong, 2505 (balance short) when right. */
	private static int payWith(String pwd) {
		// The customer never charged, so a right password gets past the password check and stops
		// at the balance.
		CreateRedInvokItem red = new CreateRedInvokItem("1", "1", 2, "", pwd);
		new HttpText(red).Start();
		return red.getOutput().status;
	}

	@Test
	public void setsAndResetsThePayPasswordWithTheSmsCode() throws Exception {
		assertTrue(setPayPassword("123456").isFinishing());
		assertEquals("pay password set", toast());
		BalanceRedInvokItem purse = new BalanceRedInvokItem();
		new HttpText(purse).Start();
		// 1 shows the server recorded a password.
		assertEquals(1, purse.getOutput()._haspaypassword);

		assertTrue(setPayPassword("654321").isFinishing());
		// After the reset the old password is refused and the new one passes.
		assertEquals(2510, payWith("123456"));
		assertEquals(2505, payWith("654321"));
	}
}
