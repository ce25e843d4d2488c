/*
 * Converts JSON friend records into FriendEntity objects, one record or a whole array at a time,
 * keeping only the customer id and nickname.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSerializer {

	public static FriendEntity DeserializeFriend(JSONObject source) {
		FriendEntity destination = new FriendEntity();
		destination.cust_id = source.optString("custid");
		destination.nick_name = source.optString("nickname");
		return destination;
	}

	/**
	 * The output list keeps the array's order and length, with one entity per element.
	 */
	public static ArrayList<FriendEntity> DeserializeFriends(JSONArray source) {
		ArrayList<FriendEntity> arrayList = new ArrayList<FriendEntity>();
		for (int i = 0; i < source.length(); i++) {
			arrayList.add(DeserializeFriend(source.optJSONObject(i)));
		}
		return arrayList;
	}
}
