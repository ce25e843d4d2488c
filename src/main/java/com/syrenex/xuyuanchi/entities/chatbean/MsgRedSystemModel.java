package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A red packet notice (content type 33), e.g. that one was opened: the text is the content.
 */
public class MsgRedSystemModel extends BaseContentModel {
	public MsgRedSystemModel() {
		setType(33);
	}
}
