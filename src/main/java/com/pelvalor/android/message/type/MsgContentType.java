/*
 * Integer codes for the kind of content a chat message carries, such as text, media, friend and
 * group events, payments, video calls, feed updates, OA items and public-account news.
 * BaseContentModel.type and the msg_content_type fields of QyxMsg and QyxTopMsg hold these values.
 * The codes are not contiguous: no constant here takes 15, 24, 38, 39, 42 to 46, 51 to 55 or 57 to
 * 59, and 60 is declared out of numeric order. SYSTEM is 0, which is also the default
 * msg_content_type of a freshly built QyxMsg.
 */
package com.pelvalor.android.message.type;

/**
 * @Description 通讯消息类型
 */
public class MsgContentType {
	/** 文本消息 */
	public static final int TEXT = 1;

	/** 系统消息 */
	public static final int SYSTEM = 0;

	/** 图片信息 */
	public static final int PIC = 2;

	/** GIF */
	public static final int GIF = 3;

	/** 语音信息 */
	public static final int AUDIO = 4;

	/** 视频信息 */
	public static final int VIDEO = 5;

	/** 文件消息 */
	public static final int FILE = 6;

	/** 撤回消息 */
	public static final int REVOKE_MSG = 7;

	/** 邀请好友 */
	public static final int FRIEND_INVITE = 8;

	/** 确认接受邀请 */
	public static final int CONFIRM_INVITE = 9;

	/** 验证信息 */
	public static final int ACCESS_FRIEND_VERIFY = 10;

	/** 群体新闻消息 */
	public static final int NEWS = 11;

	/** 群体活动消息 */
	public static final int ACTIVITY = 12;

	/** 商务圈消息 */
	public static final int BUSINESS = 13;

	/** 头像更新 */
	public static final int PHOTO_UPDATE = 14;

	/** 自定义表情 */
	public static final int GIF_EXP = 16;

	/** 位置消息 */
	public static final int LOCATION = 17;

	/** 更新群昵称 */
	public static final int UPDATE_NICK_NAME = 18;

	/** 加入群 */
	public static final int ENTRY_GROUP_TALK = 19;

	/** 退出群 */
	public static final int QIUT_GROUP_TALK = 20;

	/** 修改群名称 */
	public static final int ALTER_GROUP_TALK_NAME = 21;

	/** 群简介 */
	public static final int ALTER_GROUP_TALK_INTRO = 22;

	/** 同意加入组织 */
	public static final int ACCEPT_JOIN_ORG = 23;

	/** 申请加入群组 */
	public static final int APPLY_JOIN_GROUP_TALK = 25;

	/** 群组成员信息和头像信息列表 **/
	public static final int GROUP_TALK_PHOTO_UPDATE = 26;
	
	/** 群解散消息 **/
	public static final int GROUP_TALK_DELETE = 27;

	/** 创建体味基金 **/
	public static final int CROWD_FUND = 28;

	/** 转账 **/
	public static final int TRANSFER_ACCOUNTS = 29;
	
	/** 取消关注 **/	
	public static final int DELETE_FRIEND = 30;
	/** 体味基金系统消息 **/
	public static final int CROWD_FUND_SYSTEM_MSG = 60;
	/**
	 * 名片
	 */
	public static final int BUSINESS_CRAD = 31;

	/**
	 * 发送红包
	 */
	public static final int RED = 32;

	/**
	 * 收到红包(tip消息)
	 */
	public static final int RECEIVED_RED_SYSTEM_MSG = 33;
	/**
	 * 请求视频
	 */
	public static final int REQUEST_VIDEO_CHAT = 34;
	/**
	 * 拒绝视频
	 */
	public static final int REFUSE_VIDEO_CHAT = 35;

	/**
	 * 通话忙...
	 */
	public static final int BUSY_VIDEO_CHAT = 36;

	/**
	 * 取消通话...
	 */
	public static final int CANCEL_CALL_VIDEO_CHAT = 37;
	
	/**
	 * 新增动态
	 */
	public static final int DYNAMIC_NEW_DYNAMIC_PUBLISH = 40;
	
	/**
	 * 动态新回复
	 */
	public static final int DYNAMIC_NEW_REPLY = 41;
	/***
	 * OA消息：报销、审批、任务、通知
	 */
	public static final int OA_REIMBURSEMENT = 47;
	/**
	 * OA approval message, the second of the four consecutive OA codes described above
	 * OA_REIMBURSEMENT.
	 */
	public static final int OA_APPROVAL = 48;
	/**
	 * OA task message.
	 */
	public static final int OA_TASK = 49;
	/**
	 * OA notice message; the OA codes run from 47 to 50 with no gaps.
	 */
	public static final int OA_NOTICE = 50;
	/**
	 * 公众号新闻
	 */
	public static final int PUBLIC_NUM_NEWS = 56;
}
