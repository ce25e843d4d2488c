/*
 * Holds a friend entry together with the letters it is sorted under, through plain getters and
 * setters with no other logic.
 */
package com.syrenex.xuyuanchi.activity.contacts;

import com.pelvalor.android.entity.FriendEntity;

public class SortModel {
	private String sortLetters;
	private FriendEntity mFriendEntity;

	public FriendEntity getmFriendEntity() {
		return mFriendEntity;
	}

	public void setmFriendEntity(FriendEntity mFriendEntity) {
		this.mFriendEntity = mFriendEntity;
	}

	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
