package com.pelvalor.android.message.manage;

import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgTalkSendStatus;

/**
 * Applies the server's send status to the stored message and tells the screens.
 */
public class SendMsgStatusManage {
	private TalkMsgManager talkMsgManager = new TalkMsgManager();

	/**
	 * Status 200 marks the message sent ("y"), any other failed ("n"); its time becomes the
	 * server's.
	 */
	public void operSendStatusMsg(MsgBase msg) {
		MsgTalkSendStatus status = (MsgTalkSendStatus) msg;
		String msg_no = QuaviViaKeyUtilis.getNoSignKey(status.msg_no + "");
		talkMsgManager.updateMsgSendStatus(status.from_cust_id + "", msg_no, status.status_code == 200 ? "y" : "n",
				status.msg_time);
		BroadCastManage.sendMsgStatusBroadCast(status.msg_time, msg_no, status.status_code);
	}
}
