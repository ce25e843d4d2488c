/*
 * Location content with type 17 set at construction. Latitude and longitude are stored as strings,
 * unparsed, so their format and range are not checked here.
 */
package com.syrenex.xuyuanchi.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * A location message (content type 17): the place's name is the content.
 */
public class MsgLocationModel extends BaseContentModel {
	private String latitude;
	private String longitude;

	public MsgLocationModel() {
		setType(17);
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
