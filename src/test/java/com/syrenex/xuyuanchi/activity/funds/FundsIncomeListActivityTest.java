package com.syrenex.xuyuanchi.activity.funds;

import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.PAY_PWD;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.balance;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.logInAs;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.row;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.typePayPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.Store;

/** A group fund: the manager asks each member for money, a member pays, the manager records a cost. */
@RunWith(RobolectricTestRunner.class)
public class FundsIncomeListActivityTest {
	private StandIns servers;
	private Store.Customer ann, bob;
	private String chatId;

	@Before
	public void logIn() throws Exception {
		servers = WalletTestSupport.startServers();
		ann = AppTestSupport.logIn(servers, "13800000001", "Ann");
		bob = servers.store.register("13800000002", "secret", "Bob");
		// Bob is added to the group's members directly in the store.
		Store.Group group = servers.store.newGroup("Club", ann);
		group.members.add(bob.id);
		// The screens take the group id as a string in the "chat_id" extra.
		chatId = group.id + "";
	}

	@After
	public void stopServers() throws Exception {
		AppTestSupport.stop(servers, null);
	}

	/** A funds screen as the group's funds screen opens it. */
	private Activity open(Class<? extends Activity> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("chat_id", chatId);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void aMemberPaysWhatTheManagerAsksAndTheManagerRecordsACost() throws Exception {
		Activity receive = open(ReceiveFundsActivity.class);
		((EditText) receive.findViewById(R.id.amount_et)).setText("20");
		receive.findViewById(R.id.comfirm_btn).performClick();
		settle();
		// The request screen sets RESULT_OK once the server has taken it.
		assertEquals(Activity.RESULT_OK, shadowOf(receive).getResultCode());

		logInAs(bob);
		// Bob needs a pay password and money to pay; 30 charged less the 20 paid leaves the 10.00
		// checked below.
		WalletTestSupport.setPayPassword(servers, PAY_PWD);
		WalletTestSupport.paidCharge("30");
		AtomicReference<GetChatRevenueListInvokeItem.GetChatRevenueListInvokeItemResult> income = new AtomicReference<>();
		// The callback stores the result in the reference, which is read only after settle().
		FundsHandle.getFundsRevenueList(chatId, income::set);
		settle();
		// The first revenue entry is the request for 20 made above.
		FundsInEntity asked = income.get().arrayList.get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundsIncomeListActivity.class);
		intent.putExtra("arraylist", asked.arrayList);
		intent.putExtra("pay_amount", asked.amount);
		Activity list = Robolectric.buildActivity(FundsIncomeListActivity.class, intent).setup().get();
		settle();
		ListView members = (ListView) list.findViewById(R.id.listview);
		// Bob's row is at position 1 and shows that he has not paid yet.
		assertEquals("Bob", row(members, 1, R.id.nick_name));
		assertEquals(list.getString(R.string.not_pay), row(members, 1, R.id.amount_tv));
		// Clicking Bob's row starts the payment, which asks for the pay password.
		members.performItemClick(null, 1, 1);
		typePayPassword(PAY_PWD);
		settle();
		assertTrue(list.isFinishing());
		// 30 charged less 20 paid gives 10.00.
		assertEquals("10.00", balance());

		logInAs(ann);
		Activity record = open(RecordFundsActivity.class);
		((EditText) record.findViewById(R.id.cost_amount_et)).setText("15");
		((EditText) record.findViewById(R.id.cost_reason_et)).setText("场地");
		record.findViewById(R.id.comfirm_btn).performClick();
		settle();
		assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
		AtomicReference<GetFundsChatAmountInvokeItem.GetFundsChatAmountInvokeItemResult> fund = new AtomicReference<>();
		FundsHandle.getChatFundsAmount(chatId, fund::set);
		AtomicReference<ArrayList<FundsOutEntity>> costs = new AtomicReference<>();
		// The lambda keeps only the rows and drops the status and message.
		FundsHandle.getFundsList(chatId, 2, (status, msg, rows) -> costs.set(rows));
		settle();
		// The fund holds the 20 Bob paid, and 20 less the 15 cost leaves 5.00.
		assertEquals("20.00", fund.get().amount);
		assertEquals("5.00", fund.get().leftAmount);
		assertEquals("场地", costs.get().get(0).content);
	}
}
