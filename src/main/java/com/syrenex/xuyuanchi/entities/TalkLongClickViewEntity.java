package com.syrenex.xuyuanchi.entities;

/**
 * An entry of a message's long-click menu: its action type and its label.
 */
public class TalkLongClickViewEntity {
	public int type;
	public int resourceId;

	public TalkLongClickViewEntity(int type, int resourceId) {
		this.type = type;
		this.resourceId = resourceId;
	}
}
