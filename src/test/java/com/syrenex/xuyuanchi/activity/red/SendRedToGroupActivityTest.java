/*
 * Covers sending a red packet into a group chat, and the path where paying sends the user to a
 * chat picker. The rule supplies the servers, the logged-in sender and the members Bob and Cy. The
 * first test sends 10 in two shares from a balance of 30, has both members open it through the
 * API, then opens the packet's detail from the chat and compares the names and amounts shown with
 * what each member was given. The second test builds the send screen without a chat, cancels the
 * picker that paying opens, and checks that the loading view goes away.
 */
package com.syrenex.xuyuanchi.activity.red;

import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.moreAction;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.open;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.received;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.tap;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.PAY_PWD;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.balance;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.row;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.typePayPassword;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syrenex.xuyuanchi.OtherDevice;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.chat.PickTalkActivity;
import com.syrenex.xuyuanchi.activity.group.GroupTestSupport;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/** A luck red packet sent into a group: two members take its shares, the sender sees who took what. */
@RunWith(RobolectricTestRunner.class)
public class SendRedToGroupActivityTest {
	/**
	 * The rule supplies the servers and the customers used below, so this class keeps no fields of
	 * its own.
	 */
	@Rule
	public final GroupTestSupport app = new GroupTestSupport();

	@Test
	public void twoMembersTakeThePacketsSharesAndTheDetailShowsWhoTookWhat() throws Exception {
		WalletTestSupport.setPayPassword(app.servers, PAY_PWD);
		WalletTestSupport.paidCharge("30");
		String chatId = app.group("Club");
		OtherDevice bob = new OtherDevice(app.servers, app.bob);
		OtherDevice cy = new OtherDevice(app.servers, app.cy);
		ChatActivity chat = app.groupChat(chatId);

		// Picks the red packet entry in the chat's more-actions panel, which starts the send
		// screen from the chat; open builds that started screen.
		moreAction(chat, R.string.red);
		SendRedToGroupActivity send = open(chat, SendRedToGroupActivity.class);
		settle();
		((EditText) send.findViewById(R.id.red_count_et)).setText("2");
		((EditText) send.findViewById(R.id.red_total_money_et)).setText("10");
		((EditText) send.findViewById(R.id.red_content_et)).setText("Fair winds");
		send.findViewById(R.id.send_btn).performClick();
		// The send is paid with the typed pay password, and settling lets the requests finish
		// before going back to the chat.
		typePayPassword(PAY_PWD);
		settle();
		ScreenSteps.back(chat, send);
		// The 30 charged minus the 10 sent leaves 20.00.
		assertEquals("20.00", balance());
		String packetsid = null;
		// Each member's device must receive a message of type 32 carrying the packetsid. Both
		// carry the same packet, so the id read last is the one used below.
		for (OtherDevice member : new OtherDevice[] { bob, cy }) {
			JSONObject packet = received(member);
			assertEquals(32, packet.getInt("type"));
			packetsid = packet.getString("packetsid");
		}

		Map<String, BigDecimal> taken = new HashMap<String, BigDecimal>();
		// Each member opens the packet through the API as themselves; pickAmount is the share they
		// were given, keyed by their nickname.
		for (Store.Customer member : new Store.Customer[] { app.bob, app.cy }) {
			String amount = app.as(member, "Purse/RedPackets/openPackets", "packetsid", packetsid).getAsJsonObject("data")
					.get("pickAmount").getAsString();
			taken.put(member.profile.get("nickname").getAsString(), new BigDecimal(amount));
		}
		// The two shares need not be equal but must add up to the whole. BigDecimal equals also
		// compares scale, so two-decimal shares such as 4.37 and 5.63 must sum to exactly 10.00.
		assertEquals(new BigDecimal("10.00"), taken.get("Bob").add(taken.get("Cy")));

		// Tapping the packet's message in the sender's chat opens the receive dialog, whose memo
		// text leads to the detail screen.
		tap(chat, "Fair winds");
		settle();
		ReceiveRedDialogActivity over = open(chat, ReceiveRedDialogActivity.class);
		over.findViewById(R.id.memo_tv).performClick();
		RedDetailActivity detail = open(over, RedDetailActivity.class);
		settle();
		ListView list = (ListView) detail.findViewById(R.id.listview);
		Map<String, BigDecimal> shown = new HashMap<String, BigDecimal>();
		// Only rows between the list's header and footer views are takers. The money text is
		// stripped to digits and the point, so a shown "5.23元" becomes 5.23; the scale must match
		// pickAmount's for the two maps to be equal.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			shown.put(row(list, i, R.id.name_tv), new BigDecimal(row(list, i, R.id.money_tv).replaceAll("[^0-9.]", "")));
		}
		assertEquals(taken, shown);
	}

	@Test
	public void backingOutOfTheChatPickerAfterPayingHidesTheLoading() throws Exception {
		WalletTestSupport.setPayPassword(app.servers, PAY_PWD);
		WalletTestSupport.paidCharge("30");
		// opened from the red packet screen, without a chat: paying opens the chat picker
		SendRedToGroupActivity send = Robolectric.buildActivity(SendRedToGroupActivity.class).setup().get();
		settle();
		((EditText) send.findViewById(R.id.red_count_et)).setText("1");
		((EditText) send.findViewById(R.id.red_total_money_et)).setText("5");
		send.findViewById(R.id.send_btn).performClick();
		typePayPassword(PAY_PWD);
		settle();
		// The last activity the send screen started must be the chat picker.
		Intent pick = WalletTestSupport.started(send);
		assertEquals(PickTalkActivity.class.getName(), pick.getComponent().getClassName());
		// Answering the picker with RESULT_CANCELED and no data stands for the user backing out,
		// after which the loading view must be GONE.
		shadowOf(send).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, send.findViewById(R.id.loading).getVisibility());
	}
}
