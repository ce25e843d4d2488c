/*
 * Turns server JSON into group member entities: single objects, whole member arrays, and arrays of
 * removed member ids. Only nickname, custid and the raw JSON are filled in; group_id, role and the
 * rest keep their entity defaults.
 */
package com.pelvalor.android.serializations;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads group members as the server sends them. The app's serializations.GroupMemberSerializer
 * extends this.
 */
public class GroupMemberSerializer {

	public static GroupMemberEntity deserializeUser(JSONObject jsons) {
		GroupMemberEntity groupMemberEntity = new GroupMemberEntity();
		if (null != jsons) {
			groupMemberEntity.nick_name = jsons.optString("nickname");
			// custid must read as a decimal long: "1024" and the JSON number 1024 both give 1024.
			groupMemberEntity.cust_id = Long.valueOf(jsons.optString("custid"));
			groupMemberEntity.group_member_json = jsons.toString();
		}

		return groupMemberEntity;
	}

	public static ArrayList<GroupMemberEntity> deserializeGroupMembersArr(JSONArray jsons) {
		ArrayList<GroupMemberEntity> arrayList = new ArrayList<GroupMemberEntity>();
		for (int i = 0; i < jsons.length(); i++) {
			// A null or non-object entry yields a default entity, so the list is always as long as
			// the array.
			arrayList.add(deserializeUser(jsons.optJSONObject(i)));
		}
		return arrayList;
	}
	
	public static ArrayList<Long> deserializeDeleteGroupMemberCustId(JSONArray jsons){
		ArrayList<Long> delete_cust_id = new ArrayList<Long>();
		for(int i = 0;i<jsons.length();i++){
			try {
				// Entries that getLong cannot convert are skipped, so this list can be shorter
				// than the array.
				delete_cust_id.add(jsons.getLong(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return delete_cust_id;
	}
}
