package com.pelvalor.android.protocol;

import java.util.ArrayList;

/**
 * One page of a chat's messages, and how many time separators it holds.
 */
public class PageData {
	public int time_msg_count;

	private ArrayList<QyxMsgView> mList = new ArrayList<QyxMsgView>();

	public ArrayList<QyxMsgView> getList() {
		return mList;
	}

	public void setList(ArrayList<QyxMsgView> list) {
		mList = list;
	}
}
