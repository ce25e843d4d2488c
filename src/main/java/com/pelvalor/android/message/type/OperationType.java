package com.pelvalor.android.message.type;

/**
 * 单对单不需要做处理，直接走现在的流程，群组模式需要特殊处理
 */
public class OperationType {

	// 普通的单人聊天
	public final static int NORMAL = 0;

	// 体味基金群模式
	public final static int FUNDS_GROUP = 3;

	// 公众号模式
	public final static int PUBLIC_NUM = 4;

}
