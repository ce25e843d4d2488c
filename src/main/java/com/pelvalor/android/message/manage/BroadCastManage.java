/*
 * Packages chat events into Intents and sends them as app-wide broadcasts through the application
 * instance or context, for receivers registered on the matching actions. Friend events carry one
 * message and a count. Received messages travel as a list under the key "message", together with
 * an is_last_msg flag. Send-status updates carry the time, number and status code as plain extras.
 */
package com.pelvalor.android.message.manage;

import android.content.Intent;
import android.os.Bundle;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.protocol.QyxMsg;

import java.util.ArrayList;

public class BroadCastManage {
	/**
	 * 处理好友消息
	 */

	public static void sendFriendBroad(QyxMsg message, int count) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("message", message);
		intent.putExtras(bundle);
		intent.putExtra("count", count);
		intent.setAction(QuaviViaBroadCastAction.ACTION_FRIENDS_REQUEST);
		QuaviViaApplication.getInstance().sendBroadcast(intent);
	}

	public static void sendRecvMsgBroadcast(QyxMsg mQyxMsg, boolean is_last_msg) {
		ArrayList<QyxMsg> arrayList = new ArrayList<QyxMsg>();
		arrayList.add(mQyxMsg);

		// The single message is wrapped in a one-element list so that it uses the same format as
		// the offline list. When is_last_msg is false, nothing is broadcast.
		if (is_last_msg) {
			sendOfflineMsgBroadCast(arrayList, is_last_msg);
		}
	}

	/**
	 * 推送消息方法
	 * 
	 * @param arrayList
	 * @param is_last_msg
	 */
	public static void sendOfflineMsgBroadCast(ArrayList<QyxMsg> arrayList, boolean is_last_msg) {
		Bundle bundle = new Bundle();
		// Here "message" holds a parcelable list, while sendFriendBroad stores a single parcelable
		// under the same key, so receivers must read it according to the action.
		bundle.putParcelableArrayList("message", arrayList);

		Intent intent = new Intent();
		intent.putExtra("is_last_msg", is_last_msg);

		intent.setAction(QuaviViaBroadCastAction.ACTION_PUSH_MSG_RECIVE);
		intent.putExtras(bundle);
		QuaviViaApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * 发送消息状态广播
	 * 
	 * @param msg_time
	 * @param msg_no
	 * @param status_code
	 */
	public static void sendMsgStatusBroadCast(long msg_time, String msg_no, int status_code) {
		Intent intent = new Intent(QuaviViaBroadCastAction.ACTION_MSG_SEND_STAUTS);
		intent.putExtra("msg_time", msg_time);
		intent.putExtra("msg_no", msg_no);
		intent.putExtra("status_code", status_code);
		QuaviViaApplication.getAppContext().sendBroadcast(intent);
	}
}
