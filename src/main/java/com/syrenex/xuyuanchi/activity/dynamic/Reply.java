package com.syrenex.xuyuanchi.activity.dynamic;

import java.io.Serializable;

public class Reply implements Serializable{
	private static final long serialVersionUID = 1L;
	public String custid;//回复用户ID
	public String nickname;//用户昵称
	public String replyid;//回复ID
	public String createtime;//发布时间
	public String content;//回复内容
	public int type;//回复类型，  0:文本；1:图片；
	public String dynamicid;//动态id
	public int pcustid;//被回复人id
	public String pnickname;//被回复人昵称
	public String d_content;//动态内容
	
	/**
	 * Never null, so image fields can be filled without a null check.
	 */
	public FileMessage fileMessage = new FileMessage();//封装file表中image数据
}
