package com.syrenex.xuyuanchi.entities;

/**
 * A row of a popup menu: icon, label and the type handed to the listener.
 */
public class PopupEntity {
	public int resourcesIvId;
	public int resourcesTvId;
	public int type;

	public PopupEntity(int resourcesIvId, int resourcesTvId, int type) {
		this.resourcesIvId = resourcesIvId;
		this.resourcesTvId = resourcesTvId;
		this.type = type;
	}
}
