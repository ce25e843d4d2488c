/*
 * Covers registration that starts from the login screen. Before each test, the servers are started
 * and the register screen is opened. Two small helpers fill its fields by id and press its
 * buttons. One test registers with the real SMS code and lands logged in on the main screen. The
 * other shows that a taken number gets no code and that a wrong code creates no account.
 */
package com.syrenex.xuyuanchi.activity.login;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.Store;

/** Registering from the login screen the app opens at start, with the SMS code the stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private static final String PHONE = "13800000001";
	private StandIns servers;
	private ServiceController<PushService> push;
	/**
	 * A fresh register screen is opened for each test by openRegister, and every helper below acts
	 * on it.
	 */
	private RegisterActivity register;

	@Before
	public void openRegister() throws Exception {
		servers = AppTestSupport.startServers();
		QYXApplication.getFirstTime();
		LoginActivity login = ScreenSteps.open(ScreenSteps.launch(), LoginActivity.class);
		login.findViewById(R.id.register_btn).performClick();
		register = ScreenSteps.open(login, RegisterActivity.class);
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, push);
	}

	private void type(int id, String text) {
		((EditText) register.findViewById(id)).setText(text);
	}

	/** Asks for an SMS code for phone; the screen first checks that the number is not taken. */
	private void askCode(String phone) {
		type(R.id.account_edit, phone);
		register.findViewById(R.id.get_verification_code_btn).performClick();
	}

	/** Types the code, a password and a nickname, and registers. */
	private void registerWith(String code) {
		type(R.id.verification_code_edit, code);
		type(R.id.pwd_edit, "secret1");
		type(R.id.nick_name_et, "Ann");
		register.findViewById(R.id.register_btn).performClick();
	}

	@Test
	public void aPhoneNumberRegisteredWithTheSmsCodeLandsOnTheMainScreen() throws Exception {
		askCode(PHONE);
		waitFor(() -> servers.store.smsCodes.containsKey(PHONE));
		String code = servers.store.smsCodes.get(PHONE);
		// The push service is started before registering so that it is already running when the
		// main screen opens and the IM login can be checked.
		push = AppTestSupport.pushService();
		registerWith(code);

		waitFor(register::isFinishing);
		ScreenSteps.open(register, TabMenuActivity.class);
		// The new account is looked up by phone number, and its nickname and the application's
		// stored customer id must both match it.
		Store.Customer ann = servers.store.byPhone(PHONE);
		assertEquals("Ann", ann.profile.get("nickname").getAsString());
		assertEquals(ann.id + "", QYXApplication.getCustId());
		waitFor(() -> servers.im.isOnline(ann.id));
	}

	@Test
	public void aTakenNumberGetsNoCodeAndAWrongCodeRegistersNobody() throws Exception {
		// The number is already registered, as Bob, so asking for a code must be refused.
		servers.store.register(PHONE, "secret", "Bob");
		askCode(PHONE);
		waitFor(() -> "this number is already registered".equals(ShadowToast.getTextOfLatestToast()));
		// A refused request must not issue a code at all.
		assertNull(servers.store.smsCodes.get(PHONE));

		askCode("13800000002");
		waitFor(() -> servers.store.smsCodes.containsKey("13800000002"));
		// This always picks a code that differs from the issued one: if "000000" was issued, it
		// sends "000001"; otherwise it sends "000000".
		registerWith(servers.store.smsCodes.get("13800000002").equals("000000") ? "000001" : "000000");
		waitFor(() -> "wrong SMS code".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		// The screen stays open and no customer exists under the second number.
		assertNull(servers.store.byPhone("13800000002"));
	}
}
