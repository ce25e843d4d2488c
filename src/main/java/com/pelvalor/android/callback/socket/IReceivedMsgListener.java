package com.pelvalor.android.callback.socket;

import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;

/**
 * @Description:收到消息回调
 */
public interface IReceivedMsgListener {

	/**
	 * 收到新消息(包括直发和漫游)
	 */
	void RecvMsg(QyxMsg msg, boolean isOfflineMsg , boolean isCompleted);
	
	/**
	 * 收到消息发送状态
	 */
	void SendStatusMsg(MsgTalkSendStatus msg);
	
	/**
	 * 收到踢人信息
	 */
	void KickMsg(QyxMsg msg);

	/**
	 * 登录状态
	 */
	void LoginStatusMsg(int status);

	/**
	 * 心跳消息
	 */
	void HeartBaetMsg(MsgHeartBeat msg);

}
