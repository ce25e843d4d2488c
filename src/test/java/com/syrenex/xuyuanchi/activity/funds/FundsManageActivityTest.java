/*
 * Runs a funds group's manager through the funds screen; the group is created through the server's
 * chat API as Ann, with Bob and a join amount of 5. GroupTestSupport, as a JUnit rule, gives the
 * servers, the customers and the group detail, and funds() goes from the detail to the funds
 * screen and settles it. The test sets the join amount to 8, asks each member for 20 and pays
 * Ann's share from a balance of 30, then records a 15 cost and sees the fund drop from 20.00 to
 * 5.00.
 */
package com.syrenex.xuyuanchi.activity.funds;

import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.open;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.row;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.PAY_PWD;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.balance;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.text;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.typePayPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.group.GroupDetailActivity;
import com.syrenex.xuyuanchi.activity.group.GroupTestSupport;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;

import java.math.BigDecimal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/** A funds group's manager at its funds screen: join amount, asking for funds, paying, costs. */
@RunWith(RobolectricTestRunner.class)
public class FundsManageActivityTest {
	@Rule
	public final GroupTestSupport app = new GroupTestSupport();

	/** The group's funds screen, from its detail. */
	private FundsManageActivity funds(String chatId) throws Exception {
		// The funds screen is reached from the group's detail, as a customer would reach it.
		GroupDetailActivity detail = app.detail(chatId);
		detail.findViewById(R.id.group_funds_manager_layout).performClick();
		FundsManageActivity funds = open(detail, FundsManageActivity.class);
		settle();
		return funds;
	}

	@Test
	public void theManagerSetsTheJoinAmountAsksForFundsAndRecordsACost() throws Exception {
		// The pay password and the 30 charged are set before the group exists, so Ann can pay her
		// share later.
		WalletTestSupport.setPayPassword(app.servers, PAY_PWD);
		WalletTestSupport.paidCharge("30");
		// Creates the group through the server's API as Ann, with Bob and a join amount of 5, and
		// reads the new chat id from the reply.
		String chatId = app.as(app.ann, "Chat/SpecialChat/createChat", "chatname", "Fund", "custids", app.bob.id + "",
				"amount", "5").getAsJsonObject("data").get("chatid").getAsString();
		// The store's group is kept so the new join amount can be read from it directly.
		Store.Group group = app.servers.store.groups.get(Long.valueOf(chatId));
		FundsManageActivity funds = funds(chatId);

		funds.findViewById(R.id.title_right_iv_layout).performClick();
		// The latest dialog's top button starts the join amount screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.top_btn).performClick();
		UpdateJoinGroupAmountActivity amount = open(funds, UpdateJoinGroupAmountActivity.class);
		((EditText) amount.findViewById(R.id.amount_et)).setText("8");
		amount.findViewById(R.id.comfirm_btn).performClick();
		settle();
		assertTrue(amount.isFinishing());
		// BigDecimal.equals compares scale too, so the store must hold 8.00, not 8.
		assertEquals(new BigDecimal("8.00"), group.amount);

		// each member is asked for 20; the manager pays her share
		funds.findViewById(R.id.income_tv).performClick();
		funds.findViewById(R.id.add_btn).performClick();
		ReceiveFundsActivity receive = open(funds, ReceiveFundsActivity.class);
		((EditText) receive.findViewById(R.id.amount_et)).setText("20");
		receive.findViewById(R.id.comfirm_btn).performClick();
		ScreenSteps.back(funds, receive);
		settle();
		ExpandableListView income = (ExpandableListView) funds.findViewById(R.id.income_listview);
		// the request, and Bob's join fee asked when he was invited
		assertEquals(2, income.getExpandableListAdapter().getGroupCount());
		// Position 0 is the first group's header, so this click expands it, and position 1 is then
		// its first child, whose click starts the payment.
		income.performItemClick(null, 0, 0);
		income.performItemClick(null, 1, 1);
		typePayPassword(PAY_PWD);
		settle();
		assertTrue(funds.isFinishing());
		// 30 charged less the 20 share paid gives 10.00.
		assertEquals("10.00", balance());

		// Paying finished the first funds screen, so a new one is opened.
		FundsManageActivity costs = funds(chatId);
		// The fund shows the 20.00 Ann paid.
		assertEquals("20.00", text(costs, R.id.group_funds_tv));
		costs.findViewById(R.id.add_btn).performClick();
		RecordFundsActivity record = open(costs, RecordFundsActivity.class);
		((EditText) record.findViewById(R.id.cost_amount_et)).setText("15");
		((EditText) record.findViewById(R.id.cost_reason_et)).setText("sails");
		record.findViewById(R.id.comfirm_btn).performClick();
		ScreenSteps.back(costs, record);
		settle();
		// 20.00 less the 15 cost leaves 5.00.
		assertEquals("5.00", text(costs, R.id.group_funds_tv));
		ListView list = (ListView) costs.findViewById(R.id.listview);
		row(list, R.id.content_tv, "sails");
	}
}
