package com.syrenex.xuyuanchi.activity;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.OtherDevice;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.login.LoginActivity;
import com.syrenex.xuyuanchi.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandIns;
import standin.Store;

/** Being signed out when the account logs in on another device, or when its IM login has expired. */
@RunWith(RobolectricTestRunner.class)
public class SignInOnOtherDeviceDialogTest {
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

	/** The dialog the push receiver opened once the app was signed out, showing message. */
	private static SignInOnOtherDeviceDialog signedOut(int message) throws InterruptedException {
		// Polls until the last started activity is the dialog, then takes its Intent off the queue
		// and builds the dialog from it.
		waitFor(() -> SignInOnOtherDeviceDialog.class.getName().equals(
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName()));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(QYXApplication.getIsLogoutConfig());
		SignInOnOtherDeviceDialog dialog = Robolectric.buildActivity(SignInOnOtherDeviceDialog.class, started).setup().get();
		// message is a string resource id, so each test names the text it expects.
		assertEquals(dialog.getString(message), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		return dialog;
	}

	@Test
	public void aLoginOnAnotherDeviceSignsTheAppOut() throws Exception {
		Store.Customer ann = AppTestSupport.loggedInBefore(servers, "13800000001", "Ann");
		push = AppTestSupport.pushService();
		TabMenuActivity tabs = AppTestSupport.mainScreen(servers, ann);
		// Constructing OtherDevice is the only step between reaching the main screen and the
		// dialog, so its login for Ann is what signs this app out.
		OtherDevice annsOtherPhone = new OtherDevice(servers, ann);

		SignInOnOtherDeviceDialog dialog = signedOut(R.string.other_device);
		dialog.findViewById(R.id.back_to_sign_in).performClick();

		// Leaving the dialog for sign-in finishes the main screen behind it.
		assertTrue(tabs.isFinishing());
		ScreenSteps.open(dialog, LoginActivity.class);
		// the other device stays logged in
		assertTrue(servers.im.isOnline(ann.id));
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		servers.store.befriend(ann.id, bob.id);
		// Bob is added only now, so his friendship with Ann plays no part in the sign-out; the
		// send checks that the other device's connection still works.
		assertEquals(200, annsOtherPhone.send(bob, "still here"));
	}

	@Test
	public void anExpiredImLoginSignsTheAppOut() throws Exception {
		Store.Customer ann = AppTestSupport.loggedInBefore(servers, "13800000001", "Ann");
		// the server no longer takes the IM auth that the app was given
		ann.auth = Store.md5("expired");
		push = AppTestSupport.pushService();
		ScreenSteps.open(ScreenSteps.launch(), TabMenuActivity.class);

		signedOut(R.string.login_expired);
	}
}
