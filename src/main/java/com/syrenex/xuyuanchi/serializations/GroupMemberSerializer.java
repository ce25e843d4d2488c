package com.syrenex.xuyuanchi.serializations;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * deserializeUser and the list readers live in the IM library's GroupMemberSerializer; these
 * names read the same.
 */
public class GroupMemberSerializer extends com.pelvalor.android.serializations.GroupMemberSerializer {

	public static ArrayList<GroupMemberEntity> deserializeUsers(JSONArray jsons) {
		return deserializeGroupMembersArr(jsons);
	}
	
	public static ArrayList<Long> deserializeAllChatCustDelete(JSONArray jsons){
		return deserializeDeleteGroupMemberCustId(jsons);
	}
}
