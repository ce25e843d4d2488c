/*
 * Integer codes for the actions offered on a chat message's menu: copy, forward, delete, collect,
 * withdraw, marking read or unread, and saving as a sticker.
 */
package com.pelvalor.android.message.type;

public class MenuMsgType {
	/*** 复制 */
	public static final int COPY = 1;
	/** 转发 */
	public static final int FORWARD = 2;
	/** 删除 */
	public static final int DELETE = 3;
	/** 收藏 */
	public static final int COLLECT = 4;
	/** 撤回 */
	public static final int WITHDRAW = 5;
	/** 标记已读 */
	public static final int MARK_READ = 6;
	/** 标记未读 */
	public static final int MARK_UNREAD = 7;
	/** 添加到常用表情中 */
	public static final int ADD_TO_STICKERS = 8;
}
