/*
 * Builds a FriendEntity from one server JSON friend object by copying its fields one to one; keys
 * the object lacks become "" for text and 0 for numbers.
 */
package com.pelvalor.android.serializations;

import com.pelvalor.android.entity.FriendEntity;

import org.json.JSONObject;

/**
 * Reads a friend as the server sends it. The app's serializations.FriendSerializer extends this.
 */
public class FriendSerializer {
	
	public static FriendEntity DeserializeFriend(JSONObject json) {
		FriendEntity friend = new FriendEntity();
		friend.cust_id = json.optString("custid");
		// remarks_name is assigned only when "_nickname" is present, so a missing key leaves the
		// entity's own default in place.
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
}
