/*
 * Bob collects items from Ann's dynamics and then manages them on the favourites screen. Ann
 * publishes a text-only dynamic and one with two pictures. Bob, viewing the feed, long-presses the
 * second picture of the newest dynamic and the text of the other. The favourites list is then
 * checked for order and content. A tap must open the detail, and a long press must delete the item
 * both on screen and on the server, which a freshly opened screen confirms.
 */
package com.syrenex.xuyuanchi.activity.mycollect;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.adapter;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.confirm;
import static com.syrenex.xuyuanchi.activity.dynamic.DynamicTestSupport.publish;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.dynamic.DynamicActivity;
import com.syrenex.xuyuanchi.activity.dynamic.DynamicAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MyCollectListActivityTest {
	/**
	 * These servers are started inside the test, not in a setup method, so stop in the teardown
	 * relies on the test having reached that start.
	 */
	private StandIns servers;

	@After
	public void stop() throws Exception {
		servers.stop();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The favourites screen as the "me" tab opens it, once its list has loaded. */
	private static MyCollectListActivity openFavourites() throws InterruptedException {
		MyCollectListActivity screen = Robolectric.buildActivity(MyCollectListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCollectListActivity.class)).setup().get();
		// The loading view is hidden once the list has loaded, so rows are read only after that.
		waitFor(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE);
		return screen;
	}

	@Test
	public void favouritesTwoDynamicsListsOpensAndDeletesThem() throws Exception {
		servers = AppTestSupport.startServers();
		servers.store.register("13800000002", "secret", "Bob");
		AppTestSupport.logIn(servers, "13800000001", "Ann");
		publish(servers, "Spring by the lake");
		publish(servers, "Hills", "hill1.png", "hill2.png");
		// Logging in as Bob last makes him the customer who views the feed and owns the
		// favourites.
		AppTestSupport.logIn(servers, "13800000002", "Bob");

		// Bob long-presses the second picture of the newest dynamic and the text of the other
		DynamicActivity feed = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		ListView feedList = (ListView) feed.findViewById(R.id.listview_dynamic);
		DynamicAdapter dynamics = adapter(feedList);
		// The feed loads asynchronously, and row 0 is the newest dynamic, "Hills".
		waitFor(() -> dynamics.getCount() == 2);
		// Child 1 of the picture grid is the second picture, hill2.png.
		MaskImageView secondPicture = (MaskImageView) ((GridLayout) dynamics.getView(0, null, feedList)
				.findViewById(R.id.pic_layout)).getChildAt(1);
		// The feed's thumbnail URL carries "&w=128&h=128", and stripping it gives the full-size
		// URL that the favourite must store.
		String pictureUrl = secondPicture.mUrl.replace("&w=128&h=128", "");
		secondPicture.performLongClick();
		waitFor(() -> "collected".equals(ShadowToast.getTextOfLatestToast()));
		// The toast is reset so that the second wait cannot pass on the first "collected" toast.
		ShadowToast.reset();
		dynamics.getView(1, null, feedList).findViewById(R.id.send_head_tv).performLongClick();
		waitFor(() -> "collected".equals(ShadowToast.getTextOfLatestToast()));

		MyCollectListActivity favourites = openFavourites();
		ListView list = (ListView) favourites.findViewById(R.id.discover_listview);
		MyColletListAdapter shown = adapter(list);
		// The text that was collected last is listed first, above the picture.
		assertEquals(2, shown.getCount());
		View text = shown.getView(0, null, list);
		assertEquals("Spring by the lake", text(text, R.id.collet_content));
		assertEquals("Ann", text(text, R.id.from_cust_name));
		View picture = shown.getView(1, null, list);
		assertEquals(pictureUrl, ((MaskImageView) picture.findViewById(R.id.collect_iv)).mUrl);

		// a tap opens the favourite's detail
		int headers = list.getHeaderViewsCount();
		list.performItemClick(picture, headers + 1, 1);
		// The detail screen is built from the intent that the favourites screen started.
		CollectContentDetailActivity detail = Robolectric.buildActivity(CollectContentDetailActivity.class,
				shadowOf(favourites).getNextStartedActivity()).setup().get();
		assertEquals("Ann", ((TextView) detail.findViewById(R.id.from_cust_name)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.collect_image).getVisibility());
		assertEquals(pictureUrl, ((MaskImageView) detail.findViewById(R.id.collect_image)).mUrl);

		// a long press deletes it, here and at the server
		list.getOnItemLongClickListener().onItemLongClick(list, text, headers, 0);
		confirm();
		waitFor(() -> shown.getCount() == 1);
		// A newly opened screen fetches the list from the server again, so a count of one shows
		// the server deleted the item as well.
		assertEquals(1, ((MyColletListAdapter) adapter((ListView) openFavourites().findViewById(R.id.discover_listview))).getCount());
		assertEquals(pictureUrl, shown.getItem(0).imgurl);
	}
}
