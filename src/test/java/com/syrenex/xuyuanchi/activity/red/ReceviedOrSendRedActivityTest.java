/*
 * Sends one red packet from Ann to Bob through the app's HTTP request items, has Bob open it, then
 * reads the yearly records screen on Bob's received tab and on Ann's sent tab. Before each test
 * the wallet servers start, Ann logs in, gets a pay password and a paid charge of 30 so the packet
 * of 12 can be paid, and the servers stop afterwards. Rows are read by list position through the
 * row helper: position 1 holds the year totals and position 2 the first packet.
 */
package com.syrenex.xuyuanchi.activity.red;

import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.PAY_PWD;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.logInAs;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.row;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import standin.Store;

/** The red packets a customer received and sent in a year. */
@RunWith(RobolectricTestRunner.class)
public class ReceviedOrSendRedActivityTest {
	private StandIns servers;
	private Store.Customer ann;

	@Before
	public void logIn() throws Exception {
		servers = WalletTestSupport.startServers();
		ann = AppTestSupport.logIn(servers, "13800000001", "Ann");
		WalletTestSupport.setPayPassword(servers, PAY_PWD);
		WalletTestSupport.paidCharge("30");
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, null);
	}

	/** The record screen as the red packet screen opens it, on the received tab. */
	private static ListView records() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceviedOrSendRedActivity.class);
		intent.putExtra("type", 1);
		Activity activity = Robolectric.buildActivity(ReceviedOrSendRedActivity.class, intent).setup().get();
		// Settling lets the records request finish before the list is handed back; callers reach
		// the activity again through the list's context.
		settle();
		return (ListView) activity.findViewById(R.id.discover_listview);
	}

	@Test
	public void listsTheRedPacketsReceivedAndSentInTheYear() throws Exception {
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		// The request's output carries the packetsid that both the send and the open need; it is
		// read right after Start returns.
		CreateRedInvokItem create = new CreateRedInvokItem("12", "1", 2, "恭喜", PAY_PWD);
		new HttpText(create).Start();
		new HttpText(new SendRedInvokItem(create.getOutput().packetsid, bob.id + "", 1)).Start();
		// Switching to Bob makes the open run as the receiver.
		logInAs(bob);
		// Starts at -1 so that an open whose callback never runs fails the check against 0.
		AtomicInteger opened = new AtomicInteger(-1);
		new RedHandler().openRed(create.getOutput().packetsid, (status, reason, red) -> opened.set(status));
		settle();
		assertEquals(0, opened.get());

		// rows follow the list's header and the totals' header
		ListView received = records();
		// The packet was made just now, so it falls in the current year, which the header shows
		// with a suffix after the number.
		String year = Calendar.getInstance().get(Calendar.YEAR) + "年";
		assertEquals(year, row(received, 1, R.id.year_tv));
		assertEquals("12.00", row(received, 1, R.id.money_tv));
		assertEquals("1", row(received, 1, R.id.red_count_tv));
		assertEquals("Ann", row(received, 2, R.id.red_type_tv));
		assertEquals("12.00元", row(received, 2, R.id.red_money_tv));
		// the year picked from the header's list of years
		received.getAdapter().getView(1, null, received).findViewById(R.id.year_layout).performClick();
		LinearLayout content = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
		ListView years = (ListView) content.getChildAt(content.getChildCount() - 1);
		// The dialog's first entry is the year number alone, without the suffix.
		assertEquals(year.replace("年", ""), ((TextView) years.getAdapter().getView(0, null, years)).getText().toString());
		// Picking that year reloads the records, and the same year and count must come back.
		shadowOf(years).performItemClick(0);
		settle();
		assertEquals(year, row(received, 1, R.id.year_tv));
		assertEquals("1", row(received, 1, R.id.red_count_tv));

		// Back as Ann, the screen opens on the received tab, where she has no packets; switching
		// to the sent tab then loads her one packet.
		logInAs(ann);
		ListView sent = records();
		assertEquals("0", row(sent, 1, R.id.red_count_tv));
		((Activity) sent.getContext()).findViewById(R.id.red_type_send_layout).performClick();
		settle();
		assertEquals("1", row(sent, 1, R.id.red_count_tv));
		assertEquals("普通红包", row(sent, 2, R.id.red_type_tv));
		assertEquals("1/1", row(sent, 2, R.id.red_over_tv));
	}
}
