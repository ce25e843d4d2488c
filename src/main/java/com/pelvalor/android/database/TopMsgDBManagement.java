package com.pelvalor.android.database;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.message.MsgConver;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;

/**
 * Puts a received message at the head of its session in the session list.
 */
public class TopMsgDBManagement {
	private TopListMsgManager topListMsgManager = new TopListMsgManager();

	/**
	 * msg is the last of msg_count messages of one session. MsgConver counts it as unread unless
	 * it is the current customer's own one-to-one message; then the others of the batch count
	 * too.
	 */
	public void saveOrupdateTopMsg(QyxMsg msg, int msg_count) {
		QyxTopMsg topMsg = MsgConver.qyxMsg2QyxTopMsg(msg);
		boolean is_read = msg.sessionModel.getSessionType() == 1
				&& (msg.from_cust_id + "").equals(QuaviViaApplication.getCustId());
		if (!is_read) {
			topMsg.msg_count += msg_count - 1;
		}
		topListMsgManager.saveOrUpdate(topMsg);
	}
}
