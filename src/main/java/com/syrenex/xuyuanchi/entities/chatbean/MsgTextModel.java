package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A text message (content type 1): the text is the content.
 */
public class MsgTextModel extends BaseContentModel {
	public MsgTextModel() {
		setType(1);
	}
}
