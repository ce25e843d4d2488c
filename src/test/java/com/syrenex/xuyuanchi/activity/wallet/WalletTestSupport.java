package com.syrenex.xuyuanchi.activity.wallet;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.alipay.ExternalPartner;
import com.syrenex.xuyuanchi.invokeitems.login.LoginInvokItem;
import com.syrenex.xuyuanchi.invokeitems.person.ResetPayPwdInvokItem;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.Store;

/**
 * What the wallet's screen tests share: the stand-ins with the app's requests counted, so that a
 * test can wait for all of them to be answered, a pay password, a paid charge, and the dialogs.
 */
public class WalletTestSupport {
	public static final String PAY_PWD = "135790";

	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final AtomicInteger PENDING = new AtomicInteger();

	public static StandIns startServers() throws Exception {
		HttpRequestAsyncTaskQueue.getInstance().SetHttpTextTaskExecutor(command -> {
			PENDING.incrementAndGet();
			POOL.execute(() -> {
				try {
					command.run();
				} finally {
					PENDING.decrementAndGet();
				}
			});
		});
		return AppTestSupport.startServers();
	}

	/** Waits until the app's requests, and the requests their answers make, are all answered. */
	public static void settle() throws InterruptedException {
		waitFor(() -> PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Logs the app in as a customer the stand-in knows (password "secret"). */
	public static void logInAs(Store.Customer customer) {
		LoginInvokItem login = new LoginInvokItem(customer.phone, "secret");
		new HttpText(login).Start();
		assertEquals(0, login.getOutput().status);
		QYXApplication.setUserMobilePhone(customer.phone);
	}

	/** Sets the logged-in customer's pay password with an SMS code the stand-in sent. */
	public static void setPayPassword(StandIns servers, String pwd) {
		String code = servers.store.newSmsCode(QYXApplication.getUserMobilePhone());
		ResetPayPwdInvokItem reset = new ResetPayPwdInvokItem(pwd, code);
		new HttpText(reset).Start();
		assertEquals(0, reset.getOutput().status);
	}

	/** The logged-in customer's balance as the API answers it. */
	public static String balance() {
		BalanceRedInvokItem balance = new BalanceRedInvokItem();
		new HttpText(balance).Start();
		return balance.getOutput().balance;
	}

	/** Charges amount through the charge screen and Alipay, which a test's call makes answer paid. */
	public static void paidCharge(String amount) throws InterruptedException {
		Activity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		((EditText) charge.findViewById(R.id.amout_et)).setText(amount);
		charge.findViewById(R.id.next_btn).performClick();
		Intent order = started(charge);
		PayTask.payNext();
		Activity alipay = Robolectric.buildActivity(ExternalPartner.class, order).setup().get();
		waitFor(alipay::isFinishing);
		// Alipay's broadcast closes the charge screen
		waitFor(charge::isFinishing);
	}

	/** The Intent of the screen the activity started next, once it has started one. */
	public static Intent started(Activity activity) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the positive button of the dialog shown last. */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
	}

	/** Types the six digits into the pay-password dialog shown last. */
	public static void typePayPassword(String pwd) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password_edit)).setText(pwd);
	}

	/** The text of a view in a list row (headers counted). */
	public static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The toast shown last, once the main looper has shown what was posted. */
	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
