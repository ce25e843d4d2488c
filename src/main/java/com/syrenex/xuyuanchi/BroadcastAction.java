/*
 * Broadcast intent action strings shared by the senders and receivers of the app. Each is built
 * once, when the class is first used, by joining the package name from the QYXApplication
 * singleton with a fixed suffix. Because that happens in static initialisers, the application
 * instance must exist before any constant is first read. If getInstance returned null at that
 * moment, the resulting NullPointerException would surface as ExceptionInInitializerError and the
 * class would be unusable. Intent action matching is exact and case-sensitive, so both sides of a
 * broadcast should use these constants rather than retyping the strings.
 */
package com.syrenex.xuyuanchi;

/**
 * 记录所有的广播
 * 
 */
public class BroadcastAction {
	/** 消息推送 */
	public static final String ACTION_PUSH_MSG_RECIVE = QYXApplication.getInstance().getAppPackageName()
			+ ".talk.recv.msg.ACTION";
	/** 消息已成功发送 */
	public static final String ACTION_MSG_SEND_STAUTS = QYXApplication.getInstance().getAppPackageName()
			+ ".talk.send.msg.status.ACTION";
	/** 同意加好友消息 */
	public static final String ADD_FRIEND_ACTION = QYXApplication.getInstance().getAppPackageName()
			+ ".contacts.agree.request.ACTION";
	/** 请求加好友意事 */
	public static final String ACTION_FRIENDS_REQUEST = QYXApplication.getInstance().getAppPackageName()
			+ ".contacts.request.add.friend.ACTION";
	/** 更新文件上传/下载的状态 */
	public static final String UPDATE_DOWNLAOD_FILE_STAUS = QYXApplication.getInstance().getAppPackageName()
			+ QYXApplication.getInstance().getAppPackageName() + ".message.update.download.file.status";
	/**
	 * 清空消息
	 */
	public static final String CLEAR_MSG_ACTION = QYXApplication.getInstance().getAppPackageName()+".activity.clear.msg";
	/**
	 * With a package name p the action is p + ".message.recive". It differs from
	 * ACTION_PUSH_MSG_RECIVE and MSG_ACTION, so a receiver registered for one of those does not
	 * get this broadcast.
	 */
	public static final String ACTION_MSG_RECIVE = QYXApplication.getInstance().getAppPackageName()+".message.recive";
	/**
	 * 清空消息推送
	 */
	public static final String ACTION_CLEAR_MSG_COUNT = QYXApplication.getInstance().getAppPackageName()+".activity.clear.msg.count";

	/**
	 * 通知刷新朋友
	 */
	public static final String ACTION_REFRESH_FRIEND = QYXApplication.getInstance().getAppPackageName()+".refresh.friend.action";
	
	/**
	 * The suffix is upper case. Because matching is case-sensitive, a filter spelled in lower case
	 * would not match it, so receivers should register with this constant directly.
	 */
	public static final String RESTART_APP_ACTION = QYXApplication.getInstance().getAppPackageName()+".RESTART_APP_ACTION";
	
	/** 通知刷新朋友名字 */
	public static final String ACTION_REFRESH_FRIEND_NAME = QYXApplication.getInstance().getPackageName() + ".activity.contacts.ACTION_REFRESH_FRIEND_NAME";

	/** 获取艾特的消息 */
	public static final String ACTION_MESSAGE_AT = QYXApplication.getInstance().getAppPackageName() + ".talk.ACTION_MESSAGE_AT";
	/** 清空交谈消息 */
	public static final String CLEAR_TALK_MSG_ACTION = QYXApplication.getInstance().getAppPackageName()+".activity.clear.talk_msg";
	/**
	 * 接收消息广播
	 */
	public static final String MSG_ACTION = QYXApplication.getInstance().getAppPackageName()+".msg.action";

	/**
	 * 删除朋友广播
	 */
	public static final String DELETE_FRIEND_ACTION = QYXApplication.getInstance().getAppPackageName() + ".class.delete.friend.action";
	/** 显示新朋友广播 */
	public static final String SHOW_NEW_FRIENDS_ACTION = QYXApplication.getInstance().getAppPackageName() + ".contacts.SHOW_NEW_FRIENDS_ACTION";
	/** auth 过期广播 */
	public static final String ACTION_AUTH_EXPIRES = QYXApplication.getInstance().getAppPackageName() + ".talk.ACTION_AUTH_EXPIRES";
	/** socket 连接状态广播 */
	public static final String ACTION_CONN_STAUTS = QYXApplication.getInstance().getAppPackageName() + "talk.ACTION_CONN_STAUTS";

	/** 最新消息到达最上层 */
	public static final String TAKEING_MSG_TOP_MSG = QYXApplication.getInstance().getAppPackageName() + "talk.TAKEING_MSG_TOP_MSG";
	/**
	 * 获取群的详细信息
	 */
	public static final String GET_TALKDETAIL_ACTION = QYXApplication.getInstance().getAppPackageName() + ".talk.GET_TALKDETAIL_ACTION";

	/**
	 * 获取圈子未读count
	 */
	public static final String DISCOVER_UNREAD_COUNT_ACTION = QYXApplication.getInstance().getPackageName() + ".dynamic.DISCOVER_UNREAD_COUNT_ACTION";

	/**
	 * The prefix comes from getPackageName(), while many constants above use getAppPackageName().
	 * The suffix is appended exactly as written, so sender and receiver must share this constant
	 * for their strings to agree.
	 */
	public static final String LABEL_ADD_LABEL_ACTION = QYXApplication.getInstance().getPackageName() + ".label.LABEL_ADD_LABEL_ACTION";

	/**
	 * Like LABEL_ADD_LABEL_ACTION, this one uses the getPackageName() prefix, and its ".movemenet"
	 * segment is taken verbatim. Any filter or sender built by hand instead of from this constant
	 * must reproduce that exact text to match.
	 */
	public static final String ACTION_REFRESH_MOVEMENT = QYXApplication.getInstance().getPackageName() + ".movemenet.REFRESH_MOVEMENT_ACTION";

	/** 朋友头像通知刷新 */
	public static final String ACTION_REFRESH_AVATAR = QYXApplication.getInstance().getPackageName() + ".activity.talk.ACTION_REFRESH_AVATAR";

	/** 关闭创建群组圈子等loading关闭 */
	public static final String ACTION_CLOSE_DIALOG_LOADING_ACTIVITY = QYXApplication.getInstance().getPackageName() + ".talk.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY";

	/** 撤回消息广播 */
	public static final String ACTION_WITHDRAW_MSG = QYXApplication.getInstance().getPackageName() + ".talk.ACTION_WITHDRAW_MSG";

	/** 同学圈选择学校UI提示 */
	public static final String CLASSMATES_UPDATE_SELECT_SCHOOL_ITEM_ACTION = QYXApplication.getInstance().getPackageName()
			+ ".classmates.CLASSMATES_UPDATE_SELECT_SCHOOL_ITEM_ACTION";
	/** 刷新公众号列表 */
	public static final String REFRESH_PUBLIC_LIST_ACTION = QYXApplication.getInstance().getPackageName()
			+ ".publicnum.REFRESH_PUBLIC_LIST_ACTION";
	/** 刷新单位信息 */
	public static final String ACTION_REFRESH_ORG = QYXApplication.getInstance().getAppPackageName() + ".company.ACTION_REFRESH_ORG";
	/** 刷新表情 */
	public static final String ACTION_REFRESH_STICKER = QYXApplication.getInstance().getAppPackageName() + "sticker.ACTION_REFRESH_STICKER";

	/** 刷新银行卡 */
	public static final String ACTION_REFRESH_BANK_CARD = QYXApplication.getInstance().getAppPackageName() + "bankcard.ACTION_REFRESH_BANK_CARD";
	/** 接收支付宝支付结果广播 */
	public static final String PAY_ASSISTANT_ACTION = QYXApplication.getInstance().getAppPackageName() + ".alipay.result.PAY_ASSISTANT_ACTION";
	/** 拒绝接受语音聊天 */
	public static final String ACTION_REFUSE_VIDEO_CHAT = QYXApplication.getInstance().getPackageName() + ".video.ACTION_REFUSE_VIDEO_CHAT";

	/** 取消呼叫离线的 语音 */
	public static final String ACTION_CANCEL_CALL_VIDEO_CHAT = QYXApplication.getInstance().getPackageName() + ".video.ACTION_CANCEL_CALL_VIDEO_CHAT";

	/** 取消添加离线的 语音 */
	public static final String ACTION_CANCEL_ADD_OFF_LINE_VIDEO_CHAT = QYXApplication.getInstance().getPackageName() + ".video.ACTION_CANCEL_ADD_OFF_LINE_VIDEO_CHAT";

	/** 取消删除离线的 语音 */
	public static final String ACTION_CANCEL_REMOVE_OFF_LINE_VIDEO_CHAT = QYXApplication.getInstance().getPackageName() + ".video.ACTION_CANCEL_REMOVE_OFF_LINE_VIDEO_CHAT";
}
