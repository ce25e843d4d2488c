/*
 * Checks deleting from the reply history as Ann, the dynamic's author. The test publishes as Ann,
 * then logs in as Bob and calls the app's request items directly to praise once and reply twice,
 * then logs back in as Ann. openHistory builds a new history screen each time and waits for its
 * loading view to hide, so each call shows what the server holds at that moment.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.confirm;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.publish;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DynamicHistoryActivityTest {
	private StandIns servers;

	@After
	public void stop() throws Exception {
		servers.stop();
	}

	/** The reply history as Ann's own page opens it, once loaded. */
	private static ListView openHistory() throws InterruptedException {
		// Built without extras, so it shows the history of the customer logged in.
		DynamicHistoryActivity history = Robolectric.buildActivity(DynamicHistoryActivity.class).setup().get();
		waitFor(() -> history.findViewById(R.id.loading).getVisibility() == View.GONE);
		return (ListView) history.findViewById(R.id.listview);
	}

	@Test
	public void deletesOneMessageThenClearsThemAll() throws Exception {
		servers = AppTestSupport.startServers();
		servers.store.register("13800000002", "secret", "Bob");
		AppTestSupport.logIn(servers, "13800000001", "Ann");
		publish(servers, "Spring by the lake");
		AppTestSupport.logIn(servers, "13800000002", "Bob");
		GetDynamicsInvokeItem feed = new GetDynamicsInvokeItem(1);
		new HttpText(feed).Start();
		// The feed gives dynamicid as a string, while the praise and reply items take an int.
		int dynamicid = Integer.parseInt(feed.getOutPut().dynamics.get(0).dynamicid);
		new HttpText(new PraiseDynamicsInvokeItem(dynamicid, 1)).Start();
		new HttpText(new ReplyDynamicsInvokeItem(0, dynamicid, "Lovely")).Start();
		new HttpText(new ReplyDynamicsInvokeItem(0, dynamicid, "Again")).Start();
		AppTestSupport.logIn(servers, "13800000001", "Ann");

		ListView list = openHistory();
		// Three entries: the praise and the two replies.
		assertEquals(3, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		// Newest first: "Again" was sent last.
		assertEquals("Again", ((TextView) newest.findViewById(R.id.reply_content_tv)).getText().toString());
		// The long-click listener is called directly, as a long press would, then the delete is
		// confirmed.
		list.getOnItemLongClickListener().onItemLongClick(list, newest, 0, 0);
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// A new history shows the server deleted it too.
		assertEquals(2, openHistory().getAdapter().getCount());

		// the title's clear button empties the list, here and at the server
		DynamicHistoryActivity history = Robolectric.buildActivity(DynamicHistoryActivity.class).setup().get();
		// Waits until the title's clear button is shown before tapping it.
		waitFor(() -> history.findViewById(R.id.title_right_layout).getVisibility() == View.VISIBLE);
		history.findViewById(R.id.title_right_layout).performClick();
		confirm();
		// Once cleared, this screen's list adapter becomes null, while a history opened after it
		// has an empty adapter.
		waitFor(() -> ((ListView) history.findViewById(R.id.listview)).getAdapter() == null);
		assertEquals(0, openHistory().getAdapter().getCount());
	}
}
