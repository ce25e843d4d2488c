/*
 * One saved favorite as parsed from the list request. It is Serializable so it can be passed as an
 * intent extra to the detail screen.
 */
package com.syrenex.xuyuanchi.activity.mycollect;

import java.io.Serializable;

public class MyCollect implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int favoriteid;
	public int targetid;
	/**
	 * 标题
	 */
	public String title;
	public String fcustid;
	/**
	 * 内容详情
	 */
	public String content;
	/**
	 * 图片地址
	 */
	public String imgurl;
	/**
	 * 收藏网页地址
	 */
	public String url;
	/**
	 * Holds the creation time as text, cut to at most 11 characters by the list parser.
	 */
	public String createtime;
	public String updatetime;
	public int moduleid;
	public String nickname;
	public String author;
}
