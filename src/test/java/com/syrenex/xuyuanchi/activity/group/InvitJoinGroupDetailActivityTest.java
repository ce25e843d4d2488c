/*
 * Follows a funds group from its creation with a join fee to an invitee who pays that fee. Ann
 * picks the funds type and both friends, sets a fee of 10, and the server records the group. The
 * app then switches to Bob, who opens the invitation from Ann's message in his chat with her. His
 * balance first falls short and a dialog refuses him. After a charge of 30 he pays with his pay
 * password, becomes a member, and is left with 20.00.
 */
package com.syrenex.xuyuanchi.activity.group;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.click;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.open;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.row;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.tap;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.PAY_PWD;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.balance;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.typePayPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.funds.UpdateJoinGroupAmountActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;

import java.math.BigDecimal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/**
 * Ann makes a funds group with a join fee, inviting Bob and Cy; Bob joins once his balance pays
 * the fee.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitJoinGroupDetailActivityTest {
	/**
	 * The text of Ann's invitation message, used to find both Bob's session row and the bubble in
	 * the chat.
	 */
	private static final String INVITATION = "Ann invites you to join 基金群 for 10.00";
	@Rule
	public final GroupTestSupport app = new GroupTestSupport();

	/** Bob's invitation screen, opened from Ann's message in his chat with her. */
	private InvitJoinGroupDetailActivity invitation(TabMenuActivity tabs) throws Exception {
		// Bob's session list shows the invitation as the latest content of his chat with Ann.
		ListView sessions = (ListView) tabs.findViewById(R.id.talk_msg_listview);
		click(sessions, row(sessions, R.id.content_tv, INVITATION));
		ChatActivity chat = open(tabs, ChatActivity.class);
		tap(chat, INVITATION);
		InvitJoinGroupDetailActivity invitation = open(chat, InvitJoinGroupDetailActivity.class);
		// The content layout turns visible only once the invitation's details have loaded.
		waitFor(() -> invitation.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		settle();
		return invitation;
	}

	@Test
	public void anInvitedFriendJoinsByPayingTheFeeHisBalanceCovers() throws Exception {
		AddGroupMemberActivity pick = GroupTestSupport.newGroup(app.mainScreen(), R.id.funds_group_layout, "Bob", "Cy");
		pick.findViewById(R.id.title_right_layout).performClick();
		UpdateJoinGroupAmountActivity fee = open(pick, UpdateJoinGroupAmountActivity.class);
		((EditText) fee.findViewById(R.id.amount_et)).setText("10");
		fee.findViewById(R.id.comfirm_btn).performClick();
		settle();
		open(fee, ChatActivity.class);
		// This test makes only one group, so the first group in the Store is that group.
		Store.Group group = app.servers.store.groups.values().iterator().next();
		assertEquals(3, group.chatType);
		// The fee of "10" is stored with two decimals, as 10.00.
		assertEquals(new BigDecimal("10.00"), group.amount);

		// Logs the app in as Bob, with his own push connection, so the following steps act as him.
		app.switchTo(app.bob);
		// Bob needs a pay password before he can pay the fee later on.
		WalletTestSupport.setPayPassword(app.servers, PAY_PWD);
		TabMenuActivity bobs = app.mainScreen();
		InvitJoinGroupDetailActivity poor = invitation(bobs);
		assertEquals("入群需缴纳：10元/人", ((TextView) poor.findViewById(R.id.join_group_amount_tv)).getText().toString());
		// With no charge made yet, his balance cannot cover the fee.
		poor.findViewById(R.id.df_btn).performClick();
		assertEquals(poor.getString(R.string.insufficient_balance),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

		WalletTestSupport.paidCharge("30");
		// Reopens the invitation so it reflects the balance after the charge.
		InvitJoinGroupDetailActivity invited = invitation(bobs);
		invited.findViewById(R.id.df_btn).performClick();
		typePayPassword(PAY_PWD);
		settle();
		open(invited, ChatActivity.class);
		assertTrue(group.members.contains(app.bob.id));
		// The 30 charged less the fee of 10 leaves 20.00.
		assertEquals("20.00", balance());
	}
}
