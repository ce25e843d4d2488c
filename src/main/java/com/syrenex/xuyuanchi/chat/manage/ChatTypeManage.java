/*
 * Defines the chat list's view type codes and maps each message to one of them. getItemViewType
 * first turns the negative content types -1, -2 and -3 into the time, unread and verification
 * codes. It then splits on whether the sender id equals the current user's id and maps the content
 * type to the matching sent or received constant. A null message or any unmatched type falls back
 * to TALK_SYSTEM. Together the constants take every integer from 0 to 32 exactly once.
 */
package com.syrenex.xuyuanchi.chat.manage;

import com.pelvalor.android.protocol.QyxMsg;
import com.syrenex.xuyuanchi.QYXApplication;

public class ChatTypeManage {


	//消息类型 

	/**
	 * 系统通知
	 */
	public static final int TALK_SYSTEM=0;

	/**
	 * 收到的文字消息
	 */
	public static final int TALK_RECEIVED_TEXT = 1;

    /**
     * 收到的图片
     */
    public static final int TALK_RECEIVED_IMAGE = 2;

    /**
     * 收到的语音
     */
    public static final int TALK_RECEIVED_AUDIO = 3;

    /**
     * 收到的位置信息
     */
    public static final int TALK_RECEIVED_LOCATION = 4;
    /**
     * 收到的GIF
     */
    public static final int TALK_RECEIVED_GIF = 5;

    /**
     * 发送的文字消息
     */
    public static final int TALK_SEND_TEXT = 6 ;

    /**
     * 发送图片
     */
    public static final int TALK_SEND_IMAGE = 7 ;

    /**
     * 发送语音
     */
    public static final int TALK_SEND_AUDIO = 8;
    /**
     * 发送地理位置
     */
    public static final int TALK_SEND_LOCATION = 9 ;

    /**
     * 发送自定义表情
     */
    public static final int TALK_SEND_GIF = 10 ;

    /**
     * 时间消息
     */
    public static final int TALK_TIME = 11 ;

    /**
     * 文件
     */
    public static final int TALK_RECEIVED_FILE  = 12 ;
    /**
     * Sent-file counterpart of TALK_RECEIVED_FILE, chosen for content type 6 from the current
     * user.
     */
    public static final int TALK_SEND_FILE = 13 ;
    /**
     * 未读消息
     */
    public static final int TALK_UNREAD_MSG = 14 ;
    /**
     * 收到的名片消息
     */
    public static final int TALK_RECEIVED_CRAD = 15 ;
    /**
     * 发送的名片消息
     */
    public static final int TALK_SEND_CRAD = 16 ;
    /**
     * 收到的红包消息
     */
    public static final int TALK_RECEIVED_RED = 17 ;
    /**
     * 自己发送的红包消息
     */
    public static final int TALK_SEND_RED = 18 ;
    /**
     * 红包系统提示消息
     */
    public static final int TALK_RED_SYSTEM = 19 ;
	/**
	 * 收到的视频通话消息
	 */
	public static final int TALK_RECEIVED_VIDEO_CHAT = 20 ;
	/**
	 * 发送的视频通话消息
	 */
	public static final int TALK_SEND_VIDEO_CHAT = 21 ;

	/**
	 * 收到的转账消息
	 */
	public static final int TALK_RECEIVED_TRANSFER = 22 ;

	/**
	 * 收到的众筹消息
	 */
	public static final int TALK_RECEIVED_CROWNFUND = 24 ;

	/**
	 * 发送的众筹消息
	 */
	public static final int TALK_SEND_CROWNFUND = 25 ;

	/**
	 * 收到的群邀请信息
	 */
	public static final int TALK_RECEIVED_INVIT_JOIN_GROUP = 26;
	/**
	 * 发出的群邀请信息
	 */
	public static final int TALK_SEND_INVIT_JOIN_GROUP = 27 ;

	/**
	 * Chosen for content type 10002 when another user sent it; the current user's own gets
	 * TALK_SEND_RECEIVE_FUNDS.
	 */
	public static final int TALK_RECEIVED_RECEIVE_FUNDS=28;

	public static final int TALK_SEND_RECEIVE_FUNDS = 29 ;

	/**
	 * Declared out of numeric order; 23 fills the gap between 22 and 24. It is chosen for content
	 * type 29 sent by the current user.
	 */
	public static final int TALK_SEND_TRANSFER = 23 ;

	/**
	 * Shared by both sides for content types 10001 and 10003.
	 */
	public static final int TALK_FUNDS_SYSTEM_INFO = 30 ;

	/**
	 * Shared by both sides for content type 60.
	 */
	public static final int TALK_CROWD_FUND_SYSTEM_INFO = 31 ;

	/**
	 * Returned for content type -3 no matter who sent the message.
	 */
	public static final int TALK_VERIF_MSG = 32; //验证信息类型

	public static int getItemViewType(QyxMsg message) {
		if (message == null) {
			// A null message maps to TALK_SYSTEM (0).
			return 0;
		}
		int type = message.msg_content_type == 0 ? 0
				: message.msg_content_type;
		// The negative types are checked before the sender, so they map the same for both sides:
		// -1 to TALK_TIME (11), -2 to TALK_UNREAD_MSG (14), -3 to TALK_VERIF_MSG (32).
		if (type == -1) {
			return 11;
		} else if (type == -2) {
			return 14;
		}else if (type == -3) {
			return 32;
		} else if (new StringBuilder(String.valueOf(message.from_cust_id)).toString()
				.equals(QYXApplication.getCustId())) {
			// Content types 1, 10 and 22 all render as text. For example, type 2 from the current
			// user gives TALK_SEND_IMAGE (7), while the same type from anyone else gives
			// TALK_RECEIVED_IMAGE (2).
			if (type == 1
					|| type == 10
					|| type == 22) {
				return TALK_SEND_TEXT;
			} else if (type == 2) {
				return TALK_SEND_IMAGE;
			} else if (type == 4) {
				return TALK_SEND_AUDIO;
			} else if (type == 6) {
				return TALK_SEND_FILE;
			} else if (type == 16) {
				return TALK_SEND_GIF;
			} else if (type == 17) {
				return TALK_SEND_LOCATION;
			} else if (type == 31) {
				return TALK_SEND_CRAD;
			} else if (type == 32) {
				return TALK_SEND_RED;
			} else if (type == 33) {
				// Content type 33 maps to TALK_RED_SYSTEM whoever sent it.
				return TALK_RED_SYSTEM;
			} else if (type == 34) {
				return TALK_SEND_VIDEO_CHAT;
			}else if (type == 28) {
				return TALK_SEND_CROWNFUND;
			}else if (type == 23) {
				return TALK_SEND_INVIT_JOIN_GROUP;
			}else if (type == 29) {
				return TALK_SEND_TRANSFER;
			}else if (type == 60) {
				return TALK_CROWD_FUND_SYSTEM_INFO;
			}else if (type == 10001 || type == 10003) {
				return TALK_FUNDS_SYSTEM_INFO;
			}else if (type == 10002) {
				return TALK_SEND_RECEIVE_FUNDS;
			}
		} else {
			// Mirrors the sent branch with the received constants for the same content types.
			if (type == 1
					|| type == 10
					|| type == 22) {
				return TALK_RECEIVED_TEXT;
			} else if (type == 2) {
				return TALK_RECEIVED_IMAGE;
			} else if (type == 4) {
				return TALK_RECEIVED_AUDIO;
			} else if (type == 6) {
				return TALK_RECEIVED_FILE;
			} else if (type == 16) {
				return TALK_RECEIVED_GIF;
			} else if (type == 17) {
				return TALK_RECEIVED_LOCATION;
			} else if (type == 31) {
				return TALK_RECEIVED_CRAD;
			} else if (type == 32) {
				return TALK_RECEIVED_RED;
			} else if (type == 33) {
				return TALK_RED_SYSTEM;
			} else if (type == 34) {
				return TALK_RECEIVED_VIDEO_CHAT;
			}else if (type == 28) {
				return TALK_RECEIVED_CROWNFUND;
			}else if (type == 23) {
				return TALK_RECEIVED_INVIT_JOIN_GROUP;
			}else if (type == 29) {
				return TALK_RECEIVED_TRANSFER;
			}else if (type == 60) {
				return TALK_CROWD_FUND_SYSTEM_INFO;
			}else if (type == 10001 || type == 10003) {
				return TALK_FUNDS_SYSTEM_INFO;
			}else if (type == 10002) {
				return TALK_RECEIVED_RECEIVE_FUNDS;
			}
		}
		// Reached by any content type neither branch lists, including 0.
		return TALK_SYSTEM;
	}
	
	
}
