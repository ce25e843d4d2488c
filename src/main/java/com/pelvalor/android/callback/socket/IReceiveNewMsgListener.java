package com.pelvalor.android.callback.socket;

import com.pelvalor.android.protocol.QyxMsg;

/**
 * A received message, after it has been handled; is_new_group_msg is true for a group not yet
 * stored here.
 */
public interface IReceiveNewMsgListener {
	void onGetMsg(QyxMsg msg, boolean is_new_group_msg);
}
