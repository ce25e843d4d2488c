package com.syrenex.xuyuanchi.activity.contacts;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.service.PushService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.Store;

/**
 * The contacts jobs from the app's start, with a second customer acting through the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
	private StandIns servers;
	private ServiceController<PushService> push;

	@Before
	public void start() throws Exception {
		servers = AppTestSupport.startServers();
	}

	@After
	public void stop() throws Exception {
		AppTestSupport.stop(servers, push);
	}

	/** The main screen of the customer, its contacts tab shown; the tab's view. */
	private View contactsTab(Store.Customer customer) throws Exception {
		AppTestSupport.logIn(customer);
		push = AppTestSupport.launch(servers, customer);
		TabMenuActivity main = AppTestSupport.mainScreen();
		main.findViewById(R.id.tab_contacts_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	@Test
	public void findsAUserByPhoneAndAsksForFriendship() throws Exception {
		Store.Customer ann = servers.store.register("13800000001", "secret", "Ann");
		Store.Customer bob = servers.store.register("13800000002", "secret", "Bob");
		View contacts = contactsTab(ann);

		contacts.findViewById(R.id.title_right_iv_layout).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		shadowOf(menu).performItemClick(1);
		SearchFriendsActivity search = ScreenSteps.open((TabMenuActivity) contacts.getContext(), SearchFriendsActivity.class);
		((EditText) search.findViewById(R.id.search_phone_edit)).setText(bob.phone);
		search.findViewById(R.id.title_right_layout).performClick();
		waitFor(search::isFinishing);
		FriendsListActivity found = ScreenSteps.open(search, FriendsListActivity.class);
		ListView list = (ListView) found.findViewById(R.id.listview);
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		UserDetailActivity detail = ScreenSteps.open(found, UserDetailActivity.class);
		View apply = detail.findViewById(R.id.apply_add_friends_btn);
		waitFor(() -> apply.getVisibility() == View.VISIBLE);
		apply.performClick();
		waitFor(() -> "request sent".equals(ShadowToast.getTextOfLatestToast()));

		List<JsonObject> bobsMessages = servers.store.offline(bob.id);
		assertEquals(1, bobsMessages.size());
		JsonObject request = bobsMessages.get(0).getAsJsonObject("content");
		assertEquals(8, request.get("type").getAsInt());
		assertEquals(ann.id + "", request.get("from_cust_id").getAsString());
	}
}
