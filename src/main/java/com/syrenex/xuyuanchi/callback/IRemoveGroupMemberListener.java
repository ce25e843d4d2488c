/*
 * Callback given the int result of removing a member from a group.
 */
package com.syrenex.xuyuanchi.callback;

/**
 * 删除群成员结果返回
 * 
 * 
 */
public interface IRemoveGroupMemberListener {
	public void onRemoveGroupMemberResult(int result);
}
