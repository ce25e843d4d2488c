package com.syrenex.xuyuanchi.activity.login;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.ShortMsgCode;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.invokeitems.person.GetPersonInfoInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.person.UpdatePwdInvokItem;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The account jobs, through the handle the login and register screens use, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterHandleTest {
	private static final String PHONE = "13800000001";
	private StandIns servers;
	private final LoginAndRegisterHandle handle = new LoginAndRegisterHandle();

	private static class Result {
		int status;
		String msg;
		QYXUserEntity user;

		Result(int status, String msg, QYXUserEntity user) {
			this.status = status;
			this.msg = msg;
			this.user = user;
		}
	}

	@Before
	public void startServers() throws Exception {
		servers = new StandIns(0, 0);
		System.setProperty("api.base.url", servers.api.getBaseUrl());
	}

	@After
	public void stopServers() throws Exception {
		System.clearProperty("api.base.url");
		servers.stop();
	}

	private static Result await(AtomicReference<Result> result) throws InterruptedException {
		waitFor(() -> result.get() != null);
		return result.get();
	}

	private Result checkNumber() throws InterruptedException {
		AtomicReference<Result> result = new AtomicReference<Result>();
		handle.checkMobileIsRegister(PHONE, (status, msg) -> result.set(new Result(status, msg, null)));
		return await(result);
	}

	/** Asks for an SMS code and reads it as the stand-in printed it. */
	private String smsCode(int tplid) throws InterruptedException {
		AtomicReference<Result> result = new AtomicReference<Result>();
		handle.getRegisterCaptcha(PHONE, tplid, (status, msg, vercode) -> result.set(new Result(status, msg, null)));
		assertEquals(0, await(result).status);
		return servers.store.smsCodes.get(PHONE);
	}

	private Result register(String code) throws InterruptedException {
		AtomicReference<Result> result = new AtomicReference<Result>();
		handle.registerApp(PHONE, "secret", "Ann", code, (status, msg, user) -> result.set(new Result(status, msg, user)));
		return await(result);
	}

	private Result login(String pwd) throws InterruptedException {
		AtomicReference<Result> result = new AtomicReference<Result>();
		handle.loginApp(PHONE, pwd, (status, msg, user) -> result.set(new Result(status, msg, user)));
		return await(result);
	}

	@Test
	public void registersWithTheSmsCode() throws Exception {
		assertEquals(0, checkNumber().status);
		Result registered = register(smsCode(ShortMsgCode.REGISTER_CODE));
		assertEquals(0, registered.status);
		assertEquals("Ann", registered.user.nickname);
		assertEquals(registered.user.custid, QYXApplication.getCustId());
		assertEquals(32, QYXApplication.getAccessAuth().length());
		assertEquals(PHONE, QYXApplication.getUserMobilePhone());
		// the number is taken now
		assertNotEquals(0, checkNumber().status);
	}

	@Test
	public void logsInAndAWrongPasswordIsRefused() throws Exception {
		servers.store.register(PHONE, "secret", "Ann");
		Result refused = login("wrong");
		assertNotEquals(0, refused.status);
		assertEquals("", QYXApplication.getCustId());

		Result loggedIn = login("secret");
		assertEquals(0, loggedIn.status);
		assertEquals("Ann", QYXApplication.getCustName());
		// the token the login handed out opens the customer's own requests
		GetPersonInfoInvokeItem info = new GetPersonInfoInvokeItem();
		new HttpText(info).Start();
		assertEquals(PHONE, info.getOutput().user.mobile);
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		servers.store.register(PHONE, "secret", "Ann");
		AtomicReference<Result> reset = new AtomicReference<Result>();
		handle.resetPwd(PHONE, smsCode(ShortMsgCode.RETRIEVE_PWD_CODE), "newer",
				(status, msg) -> reset.set(new Result(status, msg, null)));
		assertEquals(0, await(reset).status);
		assertNotEquals(0, login("secret").status);
		assertEquals(0, login("newer").status);
	}

	@Test
	public void aPasswordIsChanged() throws Exception {
		servers.store.register(PHONE, "secret", "Ann");
		login("secret");
		UpdatePwdInvokItem change = new UpdatePwdInvokItem("secret", "newer", "newer");
		new HttpText(change).Start();
		assertEquals(0, change.getOutput().status);
		assertEquals(0, login("newer").status);
	}
}
