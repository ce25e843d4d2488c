package com.pelvalor.android.protocol;

/**
 * One row of a chat screen: the message and its display state.
 */
public class QyxMsgView {
	public QyxMsg msg;
	public int index;
	public boolean is_loading;
	public boolean is_playing;
}
