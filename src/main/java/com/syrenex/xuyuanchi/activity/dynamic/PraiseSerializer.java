/*
 * Turns praise JSON into Praise objects. Missing keys become empty strings through optString, and
 * array entries that are not objects are skipped.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseSerializer {
	public static Praise deserializeUser(JSONObject json) {
		Praise user = new Praise();

		user.custid = (json.optString("custid"));
		user.nickname = (json.optString("nickname"));
		return user;
	}

	public static ArrayList<Praise> deserializeUsers(JSONArray json) {
		ArrayList<Praise> Users = new ArrayList<Praise>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonObject = json.optJSONObject(i);
			if (jsonObject != null) {
				Users.add(deserializeUser(jsonObject));
			}
		}

		return Users;
	}
}
