package com.syrenex.xuyuanchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvalor.android.activity.QuaviViaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QYXApplicationTest {

	@Test
	public void startsFromTheManifestAndKeepsTheLoginAcrossARestart() {
		QYXApplication app = (QYXApplication) RuntimeEnvironment.getApplication();
		assertSame(app, QuaviViaApplication.getInstance());
		assertTrue(QYXApplication.getIsLogoutConfig());
		assertTrue(QYXApplication.getFirstTime());
		assertFalse(QYXApplication.getFirstTime());

		app.setLoginInfo("1001", "token", "0123456789abcdef0123456789abcdef");
		QYXApplication.setCustName("Ann");
		QYXApplication.setUserMobilePhone("13800000000");
		QYXApplication.setIsLogoutConfig(false);
		QYXApplication.config.setMsgShake(1);

		// a restart: the IM library's customer is gone from memory, the preferences stay
		QuaviViaApplication.setCustId("");
		QuaviViaApplication.setCustName("");
		app.onCreate();
		assertEquals("1001", QYXApplication.getCustId());
		assertEquals("Ann", QYXApplication.getCustName());
		assertEquals("token", QYXApplication.getAccessToken());
		assertEquals("0123456789abcdef0123456789abcdef", QYXApplication.getAccessAuth());
		assertEquals("13800000000", QYXApplication.getUserMobilePhone());
		assertFalse(QYXApplication.getIsLogoutConfig());
		assertFalse(QYXApplication.getFirstTime());
		assertEquals(1, QYXApplication.config.getMsgShake());
	}
}
