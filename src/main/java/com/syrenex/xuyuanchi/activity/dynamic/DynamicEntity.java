/*
 * Serializable record of one dynamic post as shown in the lists. Its reply, like and file lists
 * start empty rather than null, content starts as "", and _praise starts at 0.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String content ="";// 内容
	public String dynamicid;// 动态id
	public String createtime;// 时间
	public String nickname;// 昵称
	public String custid;// 发动态人员
	public ArrayList<Reply> reply_list = new ArrayList<Reply>();// 回复列表
	public ArrayList<Praise> like_list = new ArrayList<Praise>();// 赞列表
	public ArrayList<FileMessage> files = new ArrayList<FileMessage>();//文件列表
	public int _praise = 0;//针对自己是否赞过，0为没有，1为有
	
	public DynamicEntity(){
		
	}

}
