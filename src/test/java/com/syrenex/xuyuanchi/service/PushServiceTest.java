package com.syrenex.xuyuanchi.service;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pelvalor.android.aidl.IPushService;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.message.ConnectionHandler;
import com.pelvalor.android.message.ImTestSupport;
import com.pelvalor.android.protocol.QyxMsg;
import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.OtherDevice;
import com.syrenex.xuyuanchi.invokeitems.getunreadmsg.GetJsonUnreadMsg;
import com.syrenex.xuyuanchi.invokeitems.login.LoginInvokItem;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIns;
import standin.Store;

/**
 * The push connection against the stand-ins: the app's customer logs in through the API and the
 * push service connects to the IM address it fetches; the customer at the other end is another
 * device, here a socket that the app's frame codec speaks over.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private StandIns servers;
	private ServiceController<PushService> service;
	private Store.Customer ann;
	private Store.Customer bob;

	@Before
	public void startServers() throws Exception {
		servers = AppTestSupport.startServers();
		ann = servers.store.register("13800000001", "secret", "Ann");
		bob = servers.store.register("13800000002", "secret", "Bob");
		servers.store.befriend(ann.id, bob.id);
	}

	@After
	public void stopServers() throws Exception {
		// what the app still has to do runs while the service is there
		shadowOf(Looper.getMainLooper()).idle();
		if (service != null) {
			Field field = PushService.class.getDeclaredField("mConnectionHandler");
			field.setAccessible(true);
			ConnectionHandler handler = (ConnectionHandler) field.get(service.get());
			service.destroy();
			ImTestSupport.stop(handler);
		}
		AppTestSupport.stop(servers, null);
	}

	/**
	 * Logs Ann in on the app and binds the push service as PushServiceConn does; returns once it
	 * is connected and has fetched what came while Ann was offline.
	 */
	private void annLogsIn() throws Exception {
		LoginInvokItem login = new LoginInvokItem(ann.phone, "secret");
		new HttpText(login).Start();
		assertEquals(0, login.getOutput().status);
		// also what the system hands the app's own bindService, unless the test started it already
		if (service == null) {
			service = AppTestSupport.pushService();
		}
		IPushService push = IPushService.Stub.asInterface(service.get().onBind(new Intent()));
		push.regRecvMsgCallback(ann.id + "", ann.token, ann.auth);
		push.setLogout(false);
		waitFor(() -> {
			for (Intent intent : ImTestSupport.broadcasts(BroadcastAction.ACTION_CONN_STAUTS)) {
				if (intent.getIntExtra("status_code", 0) == 200) {
					return true;
				}
			}
			return false;
		});
	}

	/** The last message of Ann's chat with Bob, as Ann's app keeps it. */
	private QyxMsg lastWithBob() {
		return new TalkMsgManager().queryChatLast(ann.id, bob.id, 0);
	}

	@Test
	public void aMessageToAnOfflineCustomerIsFetchedLater() throws Exception {
		assertEquals(200, new OtherDevice(servers, bob).send(ann, "while you were away"));

		annLogsIn();
		assertEquals("while you were away", lastWithBob().content);
		assertEquals(bob.id, lastWithBob().from_cust_id);
		// it was acknowledged, so it does not come again
		GetJsonUnreadMsg again = new GetJsonUnreadMsg();
		new HttpText(again).Start();
		assertEquals(0, again.getOutput().status);
		assertTrue(again.getOutput().messageJsons.isEmpty());
	}

	@Test
	public void aWifiOnlyDeviceStartsTheServiceWithWifiOffAndConnectsOnceItIsOn() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// no network connected, and the only one the device knows of is Wi-Fi, which is off
		shadowOf(network).setActiveNetworkInfo(null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		service = AppTestSupport.pushService();

		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		annLogsIn();
		assertTrue(servers.im.isOnline(ann.id));
	}
}
