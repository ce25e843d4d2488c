package com.pelvalor.android.activity;

/**
 * Actions of the broadcasts the IM library sends. They are built as the app builds its own
 * (package name and suffix), so they equal the app's BroadcastAction values; the running
 * Application must exist before this class is first read.
 */
public class QuaviViaBroadCastAction {

	private static final String PACKAGE = QuaviViaApplication.getInstance().getPackageName();

	/** 消息推送 */
	public static final String ACTION_PUSH_MSG_RECIVE = PACKAGE + ".talk.recv.msg.ACTION";

	/** 消息发送状态 */
	public static final String ACTION_MSG_SEND_STAUTS = PACKAGE + ".talk.send.msg.status.ACTION";

	/** 请求加好友 */
	public static final String ACTION_FRIENDS_REQUEST = PACKAGE + ".contacts.request.add.friend.ACTION";

	/** 同意加好友 */
	public static final String ACTION_AGREE_REQUEST = PACKAGE + ".contacts.agree.request.ACTION";
}
