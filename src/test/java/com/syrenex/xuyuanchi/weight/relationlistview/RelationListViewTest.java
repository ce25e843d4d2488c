/*
 * Builds a RelationListView in a bare activity, with the group header layout as its pinned header
 * and an ExpandListAdapter over two income groups. It expands the first group and scrolls into its
 * rows, so the pinned header shows that group's day and amount. A tap on the header must then
 * collapse the group and clear the adapter's status for it.
 */
package com.syrenex.xuyuanchi.weight.relationlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.funds.FundsInDetailEntity;
import com.syrenex.xuyuanchi.activity.funds.FundsInEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The group funds' income list as FundsManageActivity sets it up. */
@RunWith(RobolectricTestRunner.class)
public class RelationListViewTest {

	/**
	 * Each group gets twelve payers with distinct custids 100 to 111, so it has enough rows to
	 * scroll into.
	 */
	private static FundsInEntity group(String createtime, String amount) {
		FundsInEntity group = new FundsInEntity();
		group.createtime = createtime;
		group.amount = amount;
		group.totalamount = amount;
		for (int i = 0; i < 12; i++) {
			FundsInDetailEntity payer = new FundsInDetailEntity();
			payer.custid = "" + (100 + i);
			payer.nickname = "payer" + i;
			payer.amount = "1";
			payer.status = 1;
			group.arrayList.add(payer);
		}
		return group;
	}

	/**
	 * Both event times are the current uptime. (20, 5) lies near the list's top-left corner, where
	 * the pinned header is drawn.
	 */
	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 20, 5, 0));
	}

	@Test
	public void pinsTheExpandedGroupsHeaderWhichCollapsesItOnATap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelationListView list = new RelationListView(activity, null);
		activity.setContentView(list);
		View header = activity.getLayoutInflater().inflate(R.layout.item_funds_group_header, list, false);
		list.setHeaderView(header);
		list.setGroupIndicator(null);
		ExpandListAdapter adapter = new ExpandListAdapter(activity, list);
		ArrayList<FundsInEntity> groups = new ArrayList<FundsInEntity>();
		groups.add(group("2024-05-02 10:00:00", "12"));
		groups.add(group("2024-05-01 09:00:00", "30"));
		adapter.setData(groups);
		list.setAdapter(adapter);

		list.expandGroup(0);
		// The adapter keeps its own per-group status beside the list's expansion. It is set to 1
		// here to match the expanded group, and the last assertion expects the tap to reset it to
		// 0.
		adapter.setGroupClickStatus(0, 1);
		// Selecting the fourth child of group 0 scrolls into the group, which puts its header in
		// the pinned position.
		list.setSelectedChild(0, 3, true);
		// Runs the layout and scroll work queued on the main looper, which must finish before the
		// header texts are filled in.
		shadowOf(Looper.getMainLooper()).idle();
		// The header shows only the day part of createtime, followed by the label.
		assertEquals("2024-05-02 收取基金", ((TextView) header.findViewById(R.id.date_tv)).getText().toString());
		assertEquals("12元", ((TextView) header.findViewById(R.id.amount_tv)).getText().toString());

		// A down followed by an up forms the tap on the pinned header.
		touch(list, MotionEvent.ACTION_DOWN);
		touch(list, MotionEvent.ACTION_UP);
		assertFalse(list.isGroupExpanded(0));
		assertEquals(0, adapter.getGroupClickStatus(0));
	}
}
