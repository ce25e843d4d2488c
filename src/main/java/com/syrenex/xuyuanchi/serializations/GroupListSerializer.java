/*
 * Turns group chat JSON into GroupTalkEntity objects, one at a time or a whole array in order, and
 * marks each group as administered when its owner id matches the logged-in user.
 */
package com.syrenex.xuyuanchi.serializations;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.syrenex.xuyuanchi.QYXApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListSerializer {

	public static GroupTalkEntity deserializeUser(JSONObject jsons) {
		GroupTalkEntity groups = new GroupTalkEntity();
		groups.has_count = jsons.optInt("custnum");
		groups.group_name = jsons.optString("chatname");
		groups.group_id = jsons.optLong("chatid");
		groups.org_type_id = jsons.optInt("chattype");
		// The integer custid is turned into a string so it can be compared with the current id
		// string, e.g. custid 1005 becomes "1005". A missing custid reads as 0 and gives "0".
		if (QYXApplication.getCustId().equals(jsons.optInt("custid")+"")) {
			groups.is_admin = 1;
		} else {
			groups.is_admin = 0;
		}
		groups.max_count = jsons.optInt("maxcustnum");
		return groups;
	}

	public static ArrayList<GroupTalkEntity> deserializeGroups(JSONArray jsons) {
		ArrayList<GroupTalkEntity> arrayList = new ArrayList<GroupTalkEntity>();
		// Each element goes through deserializeUser, so the list keeps the array's order and
		// length.
		for (int i = 0; i < jsons.length(); i++) {
			arrayList.add(deserializeUser(jsons.optJSONObject(i)));
		}
		return arrayList;
	}
}
