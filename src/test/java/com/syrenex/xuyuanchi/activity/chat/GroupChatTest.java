/*
 * Tests chat in a group: Ann sends from the chat screen, and the other two members, each connected
 * as a separate device, both receive her message. Then a message Bob sends to the group reaches Cy
 * and appears after Ann's in Ann's chat.
 */
package com.syrenex.xuyuanchi.activity.chat;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.contents;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.received;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.syrenex.xuyuanchi.OtherDevice;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.group.GroupTestSupport;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat in a group: what one member sends, each other member receives. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	@Rule
	public final GroupTestSupport app = new GroupTestSupport();

	@Test
	public void eachMemberReceivesWhatAnotherSends() throws Exception {
		// The group id comes back as a string; it is parsed for sendToGroup and turned back into
		// text for groupChat.
		long chatId = Long.valueOf(app.group("Club"));
		OtherDevice bob = new OtherDevice(app.servers, app.bob);
		OtherDevice cy = new OtherDevice(app.servers, app.cy);
		ChatActivity chat = app.groupChat(chatId + "");

		((EditText) chat.findViewById(R.id.editText)).setText("Hello all");
		chat.findViewById(R.id.send_btn).performClick();
		for (OtherDevice member : new OtherDevice[] { bob, cy }) {
			JSONObject talk = received(member);
			assertEquals("Hello all", talk.getString("content"));
			assertEquals(app.ann.id, talk.getLong("from_cust_id"));
		}

		assertEquals(200, bob.sendToGroup(chatId, "Hi Ann"));
		assertEquals("Hi Ann", received(cy).getString("content"));
		// Bob's message reaches Ann's screen asynchronously, so the list is polled before its
		// order is checked.
		waitFor(() -> contents(chat).contains("Hi Ann"));
		assertEquals(Arrays.asList("Hello all", "Hi Ann"), contents(chat));
	}
}
