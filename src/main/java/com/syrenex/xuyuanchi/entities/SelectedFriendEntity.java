package com.syrenex.xuyuanchi.entities;

import com.pelvalor.android.entity.FriendEntity;

/**
 * A friend in a pick list and whether it is selected.
 */
public class SelectedFriendEntity {
	public FriendEntity friend;
	public int selectedStatus;

	public SelectedFriendEntity(FriendEntity friend) {
		this.friend = friend;
	}
}
