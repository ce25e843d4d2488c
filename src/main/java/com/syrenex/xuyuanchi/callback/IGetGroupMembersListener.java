/*
 * Callback that receives the list of group members once it is fetched.
 */
package com.syrenex.xuyuanchi.callback;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

/**
 * 获取群名单返回值
 *
 */
public interface IGetGroupMembersListener {
	public void getGroupMembers(ArrayList<GroupMemberEntity> result);
}
