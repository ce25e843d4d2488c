/*
 * Holds the width and height of an attachment's picture on top of the base attachment fields. Both
 * are strings, stored as set with no parsing or checks.
 */
package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseAttachmentModel;

/**
 * A message's file, with a picture's size in pixels.
 */
public class AttachModel extends BaseAttachmentModel {
	private String pic_width;
	private String pic_height;

	public String getPic_width() {
		return pic_width;
	}

	public void setPic_width(String pic_width) {
		this.pic_width = pic_width;
	}

	public String getPic_height() {
		return pic_height;
	}

	public void setPic_height(String pic_height) {
		this.pic_height = pic_height;
	}
}
