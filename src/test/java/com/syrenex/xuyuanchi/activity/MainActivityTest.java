package com.syrenex.xuyuanchi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.login.LoginActivity;
import com.syrenex.xuyuanchi.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.StandIns;
import standin.Store;

/** The app's start: the first run's welcome screen, and a later start that signs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private StandIns servers;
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
	public void theFirstRunShowsTheWelcomeScreenThenLogin() {
		MainActivity main = ScreenSteps.launch();
		// MainActivity finishes itself once its delay has passed, having started the next screen
		// that open then picks up.
		assertTrue(main.isFinishing());
		WelcomeActivity welcome = ScreenSteps.open(main, WelcomeActivity.class);
		welcome.findViewById(R.id.start_btn).performClick();

		LoginActivity login = ScreenSteps.open(welcome, LoginActivity.class);
		// The title is compared with the string resource rather than fixed text, so the check
		// holds in any locale the resources provide.
		assertEquals(login.getString(R.string.login), ((TextView) login.findViewById(R.id.title_textview)).getText().toString());
		// the welcome screen comes only once
		ScreenSteps.open(ScreenSteps.launch(), LoginActivity.class);
	}

	@Test
	public void theNextStartSignsInByItselfWithThePushConnectionUp() throws Exception {
		Store.Customer ann = AppTestSupport.loggedInBefore(servers, "13800000001", "Ann");
		// The PushService controller is kept in a field so the @After step can stop it along with
		// the servers.
		push = AppTestSupport.pushService();

		TabMenuActivity tabs = AppTestSupport.mainScreen(servers, ann);
		assertEquals(tabs.getString(R.string.main_msg), ((TextView) tabs.findViewById(R.id.title_textview)).getText().toString());
	}
}
