package com.syrenex.xuyuanchi;

import static org.junit.Assert.assertEquals;

import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.invokeitems.login.LoginInvokItem;

import java.io.IOException;

import standin.StandIns;
import standin.Store;

/**
 * What the app's screen tests share: the stand-ins started on free ports with the app pointed at
 * them, and a customer logged in through the app's own login request.
 */
public class AppTestSupport {

	public static StandIns startServers() throws IOException {
		StandIns servers = new StandIns(0, 0);
		System.setProperty("api.base.url", servers.api.getBaseUrl());
		return servers;
	}

	/**
	 * Registers the customer at the stand-in and logs the app in as it, as LoginActivity does.
	 */
	public static Store.Customer logIn(StandIns servers, String phone, String nickname) {
		Store.Customer customer = servers.store.register(phone, "secret", nickname);
		LoginInvokItem login = new LoginInvokItem(phone, "secret");
		new HttpText(login).Start();
		assertEquals(0, login.getOutput().status);
		QYXApplication.setCustName(login.getOutput().user.nickname);
		QYXApplication.setUserMobilePhone(phone);
		return customer;
	}
}
