/*
 * Builds a list of friend entities from a JSON array, turning each element into an entity with the
 * inherited DeserializeFriend and keeping array order.
 */
package com.syrenex.xuyuanchi.serializations;

import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * DeserializeFriend is inherited from the IM library's FriendSerializer.
 */
public class FriendSerializer extends com.pelvalor.android.serializations.FriendSerializer {

	public static ArrayList<FriendEntity> DeserializeFriends(JSONArray json) {
		ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
		for (int i = 0; i < json.length(); i++) {
			friends.add(DeserializeFriend(json.optJSONObject(i)));
		}
		return friends;
	}
}
