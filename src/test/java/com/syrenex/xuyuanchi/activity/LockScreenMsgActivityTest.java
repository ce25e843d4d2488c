package com.syrenex.xuyuanchi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.protocol.QyxMsg;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenMsgActivityTest {

	private static QyxMsg message(String from, int content_type, String content) {
		QyxMsg msg = new QyxMsg();
		msg.from_cust_id = 2002;
		msg.from_cust_name = from;
		msg.msg_content_type = content_type;
		msg.content = content;
		msg.sessionModel.setSessionType(1);
		msg.sessionModel.setSessionId(2002);
		return msg;
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void showsEachNewMessageNewestFirst() {
		// opened as PushMsgReceiverHandle opens it, with the message that came in
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenMsgActivity.class);
		intent.putExtra("message", message("Ann", 1, "hello"));
		ActivityController<LockScreenMsgActivity> controller = Robolectric.buildActivity(LockScreenMsgActivity.class, intent).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.new_msg_listview);
		assertEquals(QYXApplication.PAGE.PAGE_LOCKE_SCREEN, ShareData.getInstance().getCurPage());
		assertEquals("hello", row(list, 0, R.id.content_tv));

		Intent next = new Intent(QYXApplication.getInstance_2().getAppPackageName() + ".new.msg.show.activity_ACTION");
		next.putExtra("message", message("Bob", 2, ""));
		RuntimeEnvironment.getApplication().sendBroadcast(next);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bob", row(list, 0, R.id.name_tv));
		assertEquals("[图片]", row(list, 0, R.id.content_tv));
		assertEquals("Ann", row(list, 1, R.id.name_tv));

		controller.pause().stop().destroy();
		assertEquals(QYXApplication.PAGE.PAGE_NULL, ShareData.getInstance().getCurPage());
	}
}
