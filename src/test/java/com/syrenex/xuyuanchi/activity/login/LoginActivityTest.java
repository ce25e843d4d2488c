/*
 * Tests two login flows against servers that are started fresh for each test and stopped
 * afterwards, together with the push service when there is one. In the first, a customer who is
 * already logged in logs out through the settings; the main and settings screens must finish and
 * she must go offline on the IM server. On the login screen that opens next, an empty password, a
 * wrong one and the right one are tried in turn. In the second, a forgotten password is reset on
 * the register screen in its reset mode, using the SMS code read straight from the server's store.
 */
package com.syrenex.xuyuanchi.activity.login;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.activity.personl.SettingActivity;
import com.syrenex.xuyuanchi.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.Store;

/**
 * Logging out in the settings and in again on the login screen the app opens then; a forgotten
 * password reset from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StandIns servers;
	/**
	 * Only the first test starts a push service, so this stays null in the second test; both
	 * values are passed to stop either way.
	 */
	private ServiceController<PushService> push;

	@Before
	public void startServers() throws Exception {
		servers = AppTestSupport.startServers();
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, push);
	}

	@Test
	public void loggedOutInTheSettingsTheCustomerLogsInAgain() throws Exception {
		Store.Customer ann = AppTestSupport.loggedInBefore(servers, "13800000001", "Ann");
		push = AppTestSupport.pushService();
		TabMenuActivity tabs = AppTestSupport.mainScreen(servers, ann);
		SettingActivity settings = AppTestSupport.settings(tabs);
		settings.findViewById(R.id.setting_exit_layout).performClick();
		// Confirms the logout dialog; without this click the screens would not finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_dialog_more_one_btn1).performClick();
		assertTrue(tabs.isFinishing() && settings.isFinishing());
		// Going offline is asynchronous, so the test waits rather than asserting at once.
		waitFor(() -> !servers.im.isOnline(ann.id));

		LoginActivity login = ScreenSteps.open(settings, LoginActivity.class);
		// The login screen must come prefilled with the phone number of the account that just
		// logged out.
		assertEquals(ann.phone, ((EditText) login.findViewById(R.id.account_edit)).getText().toString());
		// The password field is still empty here, so the first attempt must only raise the
		// not-null toast.
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.getString(R.string.phone_and_pwd_not_null).equals(ShadowToast.getTextOfLatestToast()));
		((EditText) login.findViewById(R.id.pwd_edit)).setText("wrong1");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
		assertEquals(login.getString(R.string.pwd_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.pwd_edit)).setText("secret");
		login.findViewById(R.id.login_btn).performClick();
		// A successful login finishes this screen and opens the main screen, after which the
		// customer comes back online.
		waitFor(login::isFinishing);
		ScreenSteps.open(login, TabMenuActivity.class);
		waitFor(() -> servers.im.isOnline(ann.id));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		Store.Customer ann = servers.store.register("13800000001", "secret", "Ann");
		QYXApplication.getFirstTime();
		LoginActivity login = ScreenSteps.open(ScreenSteps.launch(), LoginActivity.class);
		login.findViewById(R.id.forget_pwd_tv).performClick();
		// The top button of the forgotten-password dialog leads to the register screen, which the
		// title check below shows is in reset mode.
		ShadowDialog.getLatestDialog().findViewById(R.id.top_btn).performClick();

		RegisterActivity reset = ScreenSteps.open(login, RegisterActivity.class);
		assertEquals(reset.getString(R.string.reset_pwd), ((TextView) reset.findViewById(R.id.title_textview)).getText().toString());
		((EditText) reset.findViewById(R.id.account_edit)).setText(ann.phone);
		reset.findViewById(R.id.get_verification_code_btn).performClick();
		// The code is recorded in the store, keyed by phone number, and is read back from there
		// instead of from an SMS.
		waitFor(() -> servers.store.smsCodes.containsKey(ann.phone));
		((EditText) reset.findViewById(R.id.verification_code_edit)).setText(servers.store.smsCodes.get(ann.phone));
		((EditText) reset.findViewById(R.id.pwd_edit)).setText("newer1");
		reset.findViewById(R.id.register_btn).performClick();

		// After the reset, the next screen started must be the login screen, and the store must
		// already hold the new password.
		waitFor(() -> LoginActivity.class.getName().equals(shadowOf(reset).peekNextStartedActivity().getComponent().getClassName()));
		assertEquals("newer1", ann.password);
	}
}
