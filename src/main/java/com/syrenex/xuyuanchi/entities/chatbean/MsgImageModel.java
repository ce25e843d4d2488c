package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A picture message (content type 2): the picture is the attachment, an AttachModel.
 */
public class MsgImageModel extends BaseContentModel {
	public MsgImageModel() {
		setType(2);
	}
}
