package com.syrenex.xuyuanchi.entities;

import com.pelvalor.android.entity.FriendEntity;

/**
 * A friend in a pick list and whether it is selected: 1 not, 2 selected, 3 fixed (already in).
 */
public class SelectedFriendEntity {
	public FriendEntity friend;
	public int selectedStatus = 1;

	public SelectedFriendEntity(FriendEntity friend) {
		this.friend = friend;
	}
}
