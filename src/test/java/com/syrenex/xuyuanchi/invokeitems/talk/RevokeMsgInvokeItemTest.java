package com.syrenex.xuyuanchi.invokeitems.talk;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.activity.chat.DialogLoadingActivity;
import com.syrenex.xuyuanchi.activity.chat.SendMsgHandle;
import com.syrenex.xuyuanchi.entities.chatbean.MsgTextModel;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;
import com.syrenex.xuyuanchi.service.PushService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.StandIns;
import standin.Store;

/**
 * Revoking a message that the app sent, as the chat list does on "withdraw": the loading screen
 * is opened, the request goes to the API, and a success closes the loading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RevokeMsgInvokeItemTest {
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

	@Test
	public void theRevokeReachesTheServerAndTellsTheRecipient() throws Exception {
		Store.Customer ann = AppTestSupport.logIn(servers, "13800000001", "Ann");
		Store.Customer bob = AppTestSupport.friend(servers, "13800000002", "Bob");
		push = AppTestSupport.startPush(servers, ann);

		SessionModel session = new SessionModel();
		session.setSessionId(bob.id);
		session.setSessionType(1);
		MsgTextModel text = new MsgTextModel();
		text.setContent("hi Bob");
		final QyxMsg[] sent = new QyxMsg[1];
		SendMsgHandle.sendMsg(text, session, (result, qyxMsg) -> sent[0] = qyxMsg, null);
		List<JsonObject> bobsMessages = servers.store.offline(bob.id);
		waitFor(() -> bobsMessages.size() == 1);

		ActivityController<DialogLoadingActivity> loading = Robolectric.buildActivity(DialogLoadingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DialogLoadingActivity.class)).setup();
		RevokeMsgInvokeItem item = new RevokeMsgInvokeItem("", session.getSessionId() + "", sent[0].msg_no);
		final int[] status = { -1 };
		HttpRequestHandle.onBaseRequest(item, 0, (resultObject, isCache, failReason) -> {
			status[0] = ((RevokeMsgInvokeItem) resultObject).getOutPut().status;
			if (status[0] == 0) {
				RuntimeEnvironment.getApplication()
						.sendBroadcast(new Intent(BroadcastAction.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY));
			}
		});
		waitFor(() -> loading.get().isFinishing());

		assertEquals(0, status[0]);
		assertEquals(2, bobsMessages.size());
		JsonObject revoke = bobsMessages.get(1).getAsJsonObject("content");
		assertEquals(7, revoke.get("type").getAsInt());
		assertEquals(sent[0].msg_no, revoke.get("msgno").getAsString());
		assertEquals(ann.id + "", revoke.get("from_cust_id").getAsString());
		assertTrue(servers.store.talks.isEmpty());
	}
}
