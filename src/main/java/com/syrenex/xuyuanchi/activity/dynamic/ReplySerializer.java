/*
 * Maps reply JSON objects into Reply instances, one field at a time, and filters arrays of them.
 * deserializeUsers keeps an element only if it is a JSON object whose custid and replyid are both
 * non-empty, so an entry missing either id is dropped rather than turned into a blank reply.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplySerializer {

	public static Reply deserializeUser(JSONObject json) {

		Reply reply = new Reply();
		reply.custid = json.optString("custid");
		reply.nickname = json.optString("nickname");
		reply.content = json.optString("content");
		reply.replyid = json.optString("replyid");
		reply.pcustid = json.optInt("pcustid");
		reply.pnickname = json.optString("pnickname");
		return reply;

	}

	public static ArrayList<Reply> deserializeUsers(JSONArray json) {

		ArrayList<Reply> replys = new ArrayList<Reply>();

		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonObject = json.optJSONObject(i);

			if (jsonObject == null) {
				continue;
			}
			// optString reads a missing key as an empty string, which is what these two checks
			// catch.
			if (TextUtils.isEmpty(ReplySerializer.deserializeUser(jsonObject).custid)) {
				continue;
			}
			if (TextUtils.isEmpty(ReplySerializer.deserializeUser(jsonObject).replyid)) {
				continue;
			}
			replys.add(ReplySerializer.deserializeUser(jsonObject));
		}

		return replys;

	}
}
