package com.syrenex.xuyuanchi.serializations;

import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSerializer {
	
	public static FriendEntity DeserializeFriend(JSONObject json) {
		FriendEntity friend = new FriendEntity();
		friend.cust_id = json.optString("custid");
		// The remark name is assigned only when "_nickname" is present, so a missing key keeps the
		// entity's default instead of the empty string optString gives for the other fields.
		if(json.has("_nickname")){
			friend.remarks_name =json.optString("_nickname");
		}
		friend.nick_name = json.optString("nickname");
		friend.real_name = json.optString("realname");
		friend.pinyin_name = json.optString("pinyinname");
		friend.sex = json.optInt("sex");
		friend.age = json.optInt("age");
		friend.birthday = json.optString("birthday");
		friend.mobile = json.optString("mobile");
		friend.email = json.optString("email");
		friend.idenum = json.optString("idenum");
		return friend;
	}

	/**
	 * Returns one entity per array element, in array order. An empty array gives an empty list.
	 */
	public static ArrayList<FriendEntity> DeserializeFriends(JSONArray json) {
		ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
		for (int i = 0; i < json.length(); i++) {
			friends.add(DeserializeFriend(json.optJSONObject(i)));
		}
		return friends;
	}
}
