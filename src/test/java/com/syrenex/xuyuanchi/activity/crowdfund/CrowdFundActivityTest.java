/*
 * Starts a crowdfund from a group chat's more menu while Bob listens as another device. An amount
 * of 20000 is refused with a dialog, while 500 with a memo goes through. Bob then receives a
 * message carrying the memo and the fund id, and tapping the memo in the chat opens the detail for
 * that same fund.
 */
package com.syrenex.xuyuanchi.activity.crowdfund;

import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.moreAction;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.open;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.received;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.tap;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrenex.xuyuanchi.OtherDevice;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.group.GroupTestSupport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A crowdfund started in a group chat reaches its members and opens to its detail. */
@RunWith(RobolectricTestRunner.class)
public class CrowdFundActivityTest {
	@Rule
	public final GroupTestSupport app = new GroupTestSupport();

	@Test
	public void aCrowdfundStartedInTheGroupReachesItsMembers() throws Exception {
		String chatId = app.group("Club");
		OtherDevice bob = new OtherDevice(app.servers, app.bob);
		ChatActivity chat = app.groupChat(chatId);
		moreAction(chat, R.string.crowdfund);
		CrowdFundActivity start = open(chat, CrowdFundActivity.class);
		EditText amount = (EditText) start.findViewById(R.id.amount_et);
		// 20000 exceeds the crowdfund limit; the dialog's message is the crowdfund_max string.
		amount.setText("20000");
		start.findViewById(R.id.comfirm_btn).performClick();
		assertEquals(start.getString(R.string.crowdfund_max),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

		amount.setText("500");
		((EditText) start.findViewById(R.id.memo_et)).setText("a new sail");
		start.findViewById(R.id.comfirm_btn).performClick();
		// Waits for the create request to complete before returning to the chat.
		settle();
		ScreenSteps.back(chat, start);
		JSONObject crowdfund = received(bob);
		// Bob's copy has type 28 and the memo as its content, and carries the fund id checked
		// below.
		assertEquals(28, crowdfund.getInt("type"));
		assertEquals("a new sail", crowdfund.getString("content"));

		// Tapping the message text in the chat opens the detail.
		tap(chat, "a new sail");
		CrowdFundDetailActivity detail = open(chat, CrowdFundDetailActivity.class);
		settle();
		assertEquals(crowdfund.getString("fundid"), detail.getIntent().getStringExtra("fundid"));
		// The memo is the first line of the shown text.
		assertTrue(text(detail, R.id.crowdfund_memo_tv).startsWith("a new sail\n"));
		// the one who started it cannot pay into it
		assertEquals(View.GONE, detail.findViewById(R.id.crowdfund_bottom_layout).getVisibility());
	}
}
