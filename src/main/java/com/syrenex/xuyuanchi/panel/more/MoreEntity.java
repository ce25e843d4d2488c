/*
 * Serializable entry for the "more" panel that pairs an image resource and a text resource with
 * the type code sent when the entry is tapped.
 */
package com.syrenex.xuyuanchi.panel.more;

import java.io.Serializable;

public class MoreEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	public int imageResourceId;
	public int textResourceId;
	/**
	 * Passed to onMoreClick.
	 */
	public int moreType;
	
	public MoreEntity(int _imageResourceId, int _textResourceId, int _moreType){
		imageResourceId = _imageResourceId;
		textResourceId = _textResourceId;
		moreType = _moreType;
	}
	
}
