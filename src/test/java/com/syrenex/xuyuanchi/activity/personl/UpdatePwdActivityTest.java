/*
 * Opens the password change screen as an already logged-in customer and submits it twice. With a
 * wrong old password the screen stays open and the stored password is unchanged; with the right
 * one the screen closes and the server's copy holds the new password. Each test gets freshly
 * started servers, which are stopped afterwards.
 */
package com.syrenex.xuyuanchi.activity.personl;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {

	private StandIns servers;
	/**
	 * The server-side record of the logged-in customer; its password field is read back to see
	 * what the server stored.
	 */
	private Store.Customer ann;

	@Before
	public void setUp() throws Exception {
		servers = AppTestSupport.startServers();
		ann = AppTestSupport.logIn(servers, "13800000001", "Ann");
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	/**
	 * Puts the same new password into both new-password fields so that only the old password can
	 * make the request fail, then taps the title bar's right button to submit.
	 */
	private static void change(UpdatePwdActivity screen, String old, String password) {
		((EditText) screen.findViewById(R.id.old_pwd_edit)).setText(old);
		((EditText) screen.findViewById(R.id.new_pwd_edit_one)).setText(password);
		((EditText) screen.findViewById(R.id.new_pwd_edit_two)).setText(password);
		screen.findViewById(R.id.title_right_layout).performClick();
	}

	@Test
	public void changesThePasswordOnlyWithTheOldOne() throws Exception {
		// opened as SettingActivity opens it
		UpdatePwdActivity screen = Robolectric.buildActivity(UpdatePwdActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdatePwdActivity.class)).setup().get();
		change(screen, "guessed", "newsecret");
		// The change is answered asynchronously, so the test waits for the toast rather than
		// checking at once.
		waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		// The unchanged password is the one the second attempt then gives as the old password.
		assertEquals("secret", ann.password);

		change(screen, "secret", "newsecret");
		waitFor(screen::isFinishing);
		assertEquals("newsecret", ann.password);
	}
}
