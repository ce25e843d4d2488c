package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A voice message (content type 4): the recording is the attachment, an AttachModel.
 */
public class MsgAudioModel extends BaseContentModel {
	private int second;

	public MsgAudioModel() {
		setType(4);
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}
}
