/*
 * Runs group-chat operations against the server and keeps local group, member, message and
 * top-list tables in step with the results. Most public methods build an invoke item, hand it to
 * HttpRequestHandle.onBaseRequest, unpack the parsed output in the callback and report status and
 * message to a caller-supplied listener, using -1 and an empty or failure message when no response
 * object or no parsed output comes back. getNewGroup differs: it runs its request synchronously on
 * a thread of its own. After a successful call, several methods write to the database managers
 * held in fields and send broadcasts so other screens refresh.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavivia.android.http.net.HttpText;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.callback.IGetGroupMembersListener;
import com.syrenex.xuyuanchi.callback.IRemoveGroupMemberListener;
import com.syrenex.xuyuanchi.callback.OnGetGroupTalk;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.GroupAddPersonInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;
import com.syrenex.xuyuanchi.invokeitems.contacts.MyGroupsInvokItem;
import com.syrenex.xuyuanchi.invokeitems.group.AcceptJoinGroupInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.ApplyJoinGroupInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.AutoJoinGroupInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.CheckExitInGroupInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.CreateGroupInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.DeleteGroupInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.GetGroupMembersListInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.GetGroupMessageDetail;
import com.syrenex.xuyuanchi.invokeitems.group.QuitGroupTalkInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.RemoveGroupMemberInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.SearchGroupsInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.SetChatOpenInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.SetGroupNewManagerInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.group.UpdateGroupInfoInvokeItem;

import java.util.ArrayList;

/**
 * Needs an instance for most methods because their callbacks use the manager fields;
 * acceptJoinGroup and setInvitMember are static and touch no local table.
 */
public class GroupMangerHandler {
	

	/**
	 * Receives the create-group outcome together with the server's new chat id; on failure it gets
	 * -1 and two empty strings.
	 */
	public interface IGroupManagerResultListener {
		void onGroupManagerResult(int status, String msg, String chatId);
	}
	

	/**
	 * Plain status-and-message callback, shared by addGroupMembers and updateGroupInfo.
	 */
	public interface IGroupResultListener {
		void onGroupResult(int status, String msg);
	}

	/**
	 * Shared by checkExitInGroup and autoJoinGroup; status is -1 whenever no parsed output came
	 * back.
	 */
	public interface IAutoJoinListener {
		void onAutoJoinResult(int status, String msg);
	}

	/**
	 * Shared by getMyGroups and searchGroupsByKeyWord; on failure groups is null rather than an
	 * empty list.
	 */
	public interface IGetMyGroupsListener {
		void onGetMyGroupsResult(int status, String msg,						ArrayList<GroupTalkEntity> groups);
	}
	
	/**
	 * Group table manager, used for renames, deletes and the bulk upsert in UpdateGroupInfoTask.
	 */
	private GroupTalkDbManager groupTalkDbManager = null;
	/**
	 * This field has the same name as its class, so inside this class a call such as
	 * GroupMemberManager.deleteGroupMember(...) resolves to this instance, because Java prefers a
	 * variable over a type for the same simple name.
	 */
	private GroupMemberManager GroupMemberManager = null;
	/**
	 * Message table manager, used by delDBmsg and UpdateNameInTalkMsgTask.
	 */
	private TalkMsgManager talkMsgManager = null;

	/**
	 * Conversation-list manager, used only by delDBmsg.
	 */
	private TopListMsgManager topListMsgManager = null;
	/**
	 * A second member-table instance, used only for the nickname update in updateGroupInfo.
	 */
	private GroupMemberManager mGroupMemberManager = null;

	/**
	 * 构造函数
	 */
	public GroupMangerHandler() {
		 
		// All managers are created up front so callbacks and background tasks can use them without
		// null checks.
		groupTalkDbManager = new GroupTalkDbManager();// 群组管理
		GroupMemberManager = new GroupMemberManager(); // 群成员表管理
		topListMsgManager = new TopListMsgManager(); // talk会话,会话列表
		talkMsgManager = new TalkMsgManager();
		mGroupMemberManager = new GroupMemberManager(); // 群成员表管理

	}

	/**
	 * On status 0 the new group is stored locally through insertDB, and when amount is non-empty
	 * getNewGroup is also started to pull the full details. The listener is called once in every
	 * branch, with the server's status passed through even when it is nonzero.
	 */
	public void createGroup(String groupName, String receive_cust_id,
			String amount, final IGroupManagerResultListener mIGroupManagerResultListener) {
		CreateGroupInvokeItem item = new CreateGroupInvokeItem(groupName,
				receive_cust_id, amount);
		HttpRequestHandle.onBaseRequest(item,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							CreateGroupInvokeItem.CreateGroupResult result = ((CreateGroupInvokeItem) resultObject)
									.getOutput();
							if (result != null) {
								if (result.status == 0) {
									// getNewGroup returns at once and writes its fetched details
									// from its own thread, so insertDB below runs without waiting
									// for it.
									if (!TextUtils.isEmpty(amount)) {
										getNewGroup(result.chatId, null);
									}
									insertDB(result);
								}
								mIGroupManagerResultListener.onGroupManagerResult(result.status, result.msg, result.chatId);
							} else {
								// A response object arrived but its parsed output is null.
								mIGroupManagerResultListener.onGroupManagerResult(-1, "", "");
							}
						} else {
							mIGroupManagerResultListener.onGroupManagerResult(-1, "", "");
						}
					}
				});
	}

	/**
	 * Only reports the server outcome; no member rows are written locally here.
	 */
	public void addGroupMembers(int group_type, String group_id,
			String receive_cust_id,
			final IGroupResultListener mIAddGroupMemberResultListener) {
		GroupAddPersonInvokeItem item = new GroupAddPersonInvokeItem(
				group_type, group_id, receive_cust_id);
		HttpRequestHandle.onBaseRequest(item,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							GroupAddPersonInvokeItem.GroupAddPersonInvokeItemResult result = ((GroupAddPersonInvokeItem) resultObject)
									.getOutPut();
							if (result != null) {
								mIAddGroupMemberResultListener.onGroupResult(result.status, result.msg);
							} else {
								mIAddGroupMemberResultListener.onGroupResult(-1, "");
							}
						} else {
							mIAddGroupMemberResultListener.onGroupResult(-1, "");
						}
					}
				});
	}

	/**
	 * Does the full fetch on a new thread, because HttpText.Start blocks until the response is
	 * read. An empty body counts as failure: a fail broadcast is sent and onFailed("fail") is
	 * called. On status 0 the group row and member rows are upserted, members named in
	 * deleteCustIdArr are removed and a success broadcast is sent. Callbacks run on this worker
	 * thread, not the main thread.
	 */
	public void getNewGroup(final String chatId,
			final OnGetGroupTalk mGetGroupTalk) {
		new Thread(new Runnable() {
			public void run() {
				/**
				 * 获取群组信息，并保存进入群组列表
				 */

				GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
				// The query's return value is not used. Long.valueOf throws for a non-numeric
				// chatId, which ends the thread before any callback or broadcast.
				groupTalkDbManager.queryGroupByGroupId(Long.valueOf(chatId));
				GetGroupMessageDetail item = new GetGroupMessageDetail(chatId);
				new HttpText(item).SetRequestType(4)
						.Start();
				GetGroupMessageDetail.GetGroupMessageDetailResult result = item.getOutput();
				// The raw body is checked before the parsed result, so an empty body takes the
				// fail branch even when an output object exists.
				String  html=item.GetResponseBody();
				if (!TextUtils.isEmpty(html)) {
					if (result != null && result.status == 0) {
						// 存入到群组列表，更新或则插入群表
						GroupMemberManager mGroupMemberManager = new GroupMemberManager();

						GroupTalkEntity groupTalk = result.groupTalk;
						// is_admin is set to 1 only when the creator id matches the logged-in
						// customer id; otherwise the parsed value is kept.
						if (QYXApplication.getCustId()
								.equals(String.valueOf(result.groupTalk.creator_cust_id)))
						{
							groupTalk.is_admin = 1;
						}
						groupTalkDbManager.insertOrUpdateGroup(groupTalk);

						// Member updates and the success broadcast happen only when participants
						// is present; deleteCustIdArr is then iterated with no null check of its
						// own.
						if (result.participants != null) {
							// 更新参与人信息
							new UpdateNameInTalkMsgTask(chatId,result.participants).execute();
							for (GroupMemberEntity p : result.participants) {
								p.group_id = result.groupTalk.group_id;
								// Long unboxes for the comparison with the primitive cust_id.
								// Example: with creator 1001 and participants 1001 and 1002, the
								// roles become "1" and "0".
								if (p.cust_id == Long.valueOf(result.groupTalk.creator_cust_id)) {
									p.role = "1";
								} else {
									p.role = "0";
								}
								mGroupMemberManager.insertOrUpdateGroupMember(p);
							}
							// 删除冗余人员
							for (long cust_id : result.deleteCustIdArr) {
								mGroupMemberManager.deleteGroupMember(
										String.valueOf(result.groupTalk.group_id),
										String.valueOf(cust_id));
							}
							
							
							Intent intent = new Intent(BroadcastAction.GET_TALKDETAIL_ACTION);
							intent.putExtra("status", "success");
							// The group id is sent as an Integer parsed from its string form, so
							// an id beyond int range throws here.
							intent.putExtra("chat_id", Integer.valueOf(String.valueOf(result.groupTalk.group_id)));
							intent.putExtra("name", result.groupTalk.group_name);
							QYXApplication.getAppContext().sendBroadcast(intent);
						}

						if (mGetGroupTalk != null) {
							mGetGroupTalk.onSucceeful("success", result);
						}

					} else {
						if (mGetGroupTalk != null) {
							// Reports the server status as text when output exists but is nonzero,
							// and "fail" when there is no parsed output.
							mGetGroupTalk.onFailed(result != null ? String.valueOf(result.status) : "fail");
						}
					}
				}else{
					// The fail broadcast carries no chat_id or name, only the status extra.
					Intent intent = new Intent(BroadcastAction.GET_TALKDETAIL_ACTION);
					intent.putExtra("status", "fail");
					QYXApplication.getAppContext().sendBroadcast(intent);
					
					if (mGetGroupTalk != null) {
						mGetGroupTalk.onFailed("fail");
					}
				}
			
			}
		}).start();
	}

	/**
	 * Reports through the remove-member listener's status-only callback and toasts the server
	 * message; no local table changes.
	 */
	public void applyJoinGroup(final String chatId,
			final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		ApplyJoinGroupInvokeItem item = new ApplyJoinGroupInvokeItem(chatId);
		HttpRequestHandle.onBaseRequest(item,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							ApplyJoinGroupInvokeItem.ApplyJoinGroupInvokeItemResult result = ((ApplyJoinGroupInvokeItem) resultObject)
									.getOutput();
							int status = -1;
							if (result != null) {
								QYXApplication.showToast(result.msg);
								status = result.status;
							}
							mRemoveGroupMemberListener.onRemoveGroupMemberResult(status);
						} else {
							mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
						}
					}
				});
	}

	/**
	 * Unlike autoJoinGroup, shows no toast; the message is only passed to the listener.
	 */
	public void checkExitInGroup(final String chatId,
			final IAutoJoinListener mIAutoJoinListener) {
		CheckExitInGroupInvokeItem item = new CheckExitInGroupInvokeItem(chatId);
		HttpRequestHandle.onBaseRequest(item,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							CheckExitInGroupInvokeItem.CheckExitInGroupInvokeItemResult result = ((CheckExitInGroupInvokeItem) resultObject)
									.getOutput();
							int status = -1;
							if (result != null) {
								status = result.status;
							}
							mIAutoJoinListener.onAutoJoinResult(status, result != null ? result.msg : "");
						} else {
							mIAutoJoinListener.onAutoJoinResult(-1, "");
						}
					}
				});
	}

	/**
	 * Toasts the server message and reports it; local group and member tables are not updated
	 * here.
	 */
	public void autoJoinGroup(final String chatId,
			final IAutoJoinListener mIAutoJoinListener) {
		AutoJoinGroupInvokeItem item = new AutoJoinGroupInvokeItem(chatId);
		HttpRequestHandle.onBaseRequest(item,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							AutoJoinGroupInvokeItem.AutoJoinGroupInvokeItemResult result = ((AutoJoinGroupInvokeItem) resultObject)
									.getOutput();
							int status = -1;
							if (result != null) {
								QYXApplication.showToast(result.msg);
								status = result.status;
							}
							mIAutoJoinListener.onAutoJoinResult(status, result != null ? result.msg : "");
						} else {
							mIAutoJoinListener.onAutoJoinResult(-1, "");
						}
					}
				});
	}

	/**
	 * 更新群信息
	 * 
	 * @param chat_id
	 * @param name
	 * @param type
	 *            1为群名称，2为群内昵称
	 */
	public void updateGroupInfo(final String chat_id, final String name,
			final int type, final IGroupResultListener mGroupResultListener) {
		// The listener, which may be null, is told the result before the local update. On status
		// 0, type 1 renames the group row and broadcasts TAKEING_MSG_TOP_MSG, and type 2 changes
		// the current user's name in the member table. Any other type is only reported.
		UpdateGroupInfoInvokeItem item = new UpdateGroupInfoInvokeItem(chat_id,
				name, type);
		HttpRequestHandle.onBaseRequest(item,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							UpdateGroupInfoInvokeItem.UpdateGroupInfoInvokeItemResult result = ((UpdateGroupInfoInvokeItem) resultObject)
									.getOutput();
							if (result != null) {
								if (mGroupResultListener != null) {
									mGroupResultListener.onGroupResult(result.status, result.msg);
								}
								if (result.status == 0) {
									if (type == 1) {// 群名称
										// chat_id must be numeric here, or Long.valueOf throws
										// inside the callback.
										groupTalkDbManager.updateGroupName(Long.valueOf(chat_id), name);
										QYXApplication
												.getInstance()
												.sendBroadcast(new Intent(
														BroadcastAction.TAKEING_MSG_TOP_MSG));
									} else if (type == 2) {// 群昵称
										mGroupMemberManager.updateName(chat_id,
												QYXApplication.getCustId(),
												name);
									}
								}
							} else {
								if (mGroupResultListener != null) {
									mGroupResultListener.onGroupResult(-1, "");
								}
							}
						} else {
							if (mGroupResultListener != null) {
								mGroupResultListener.onGroupResult(-1, "");
							}
						}
					}
				});
	}

	/**
	 * The server applies the new manager; no local role or is_admin value is changed here.
	 */
	public void setGroupNewManager(final String chatId, final String custId,
			boolean isFundsGroup, final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		SetGroupNewManagerInvokeItem item = new SetGroupNewManagerInvokeItem(
				chatId, custId, isFundsGroup);
		HttpRequestHandle.onBaseRequest(item,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							SetGroupNewManagerInvokeItem.SetGroupNewManagerInvokeItemResult result = ((SetGroupNewManagerInvokeItem) resultObject)
									.getOutput();
							int status = -1;
							if (result != null) {
								QYXApplication.showToast(result.msg);
								status = result.status;
							}
							mRemoveGroupMemberListener.onRemoveGroupMemberResult(status);
						} else {
							mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
						}
					}
				});
	}

	/**
	 * user_id may be one id or a comma-separated list. On status 0 the matching member rows are
	 * deleted, and the server message is toasted for any parsed output, success or not. The
	 * listener is called after the local deletes.
	 */
	public void removeGroupMember(final String chatId, final String user_id,
			final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		RemoveGroupMemberInvokeItem item = new RemoveGroupMemberInvokeItem(
				chatId, user_id);
		HttpRequestHandle.onBaseRequest(item,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							RemoveGroupMemberInvokeItem.RemoveGroupMemberInvokeItemResult result = ((RemoveGroupMemberInvokeItem) resultObject)
									.getOutput();
							int status = -1;
							if (result != null) {
								status = result.status;
								if (status == 0) {
									// Only a comma after the first character selects the split
									// path. Example: "11,12" deletes members 11 and 12, while
									// ",11" is passed whole to the single delete.
									if (user_id.indexOf(",") > 0) {
										String[] ids = user_id.split(",");
										int size = ids.length;
										for (int i = 0; i < size; i++) {
											GroupMemberManager
													.deleteGroupMember(chatId,
															ids[i]);
										}
									} else {
										GroupMemberManager.deleteGroupMember(chatId, user_id);
									}
								}
								QYXApplication.showToast(result.msg);

							}
							mRemoveGroupMemberListener.onRemoveGroupMemberResult(status);

						} else {
							mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
						}
					}
				});
	}

	/**
	 * The listener hears the status before local cleanup. On status 0 the group, its members and
	 * its messages are deleted locally. CLEAR_TALK_MSG_ACTION is sent inside delDBmsg and again
	 * below, so receivers get it twice per exit.
	 */
	public void exitGroup(final String chat_id, final int optype,
			final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		QuitGroupTalkInvokeItem item = new QuitGroupTalkInvokeItem(chat_id,
				String.valueOf(optype));

		HttpRequestHandle.onBaseRequest(item,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							HttpInvokeResult result = ((QuitGroupTalkInvokeItem) resultObject)
									.getOutput();
							if (result != null) {
								mRemoveGroupMemberListener.onRemoveGroupMemberResult(result.status);
								if (result.status == 0) {
									deleteLocalGroupInfo(chat_id);
									Intent intent = new Intent();
									intent.setAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
									QYXApplication.getAppContext()
											.sendBroadcast(intent);
								}
							} else {
								mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
							}
						} else {
							mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
						}
					}
				});
	}

	/**
	 * Same cleanup as exitGroup, plus a toast of the server message; the listener is called before
	 * the local delete.
	 */
	public void deleteGroup(final String chat_id,
			final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		DeleteGroupInvokeItem item = new DeleteGroupInvokeItem(chat_id);
		HttpRequestHandle.onBaseRequest(item,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							DeleteGroupInvokeItem.DeleteGroupResult result = ((DeleteGroupInvokeItem) resultObject)
									.getOutput();
							if (result != null) {
								mRemoveGroupMemberListener.onRemoveGroupMemberResult(result.status);
								QYXApplication.showToast(result.msg);
							} else {
								mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
							}

							if (result != null && result.status == 0) {
								deleteLocalGroupInfo(chat_id);
								Intent intent = new Intent();
								intent.setAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
								QYXApplication.getAppContext().sendBroadcast(intent);
							}

						} else {
							mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
						}
					}
				});
	}

	/**
	 * Removes the group row, then every member row, then its messages and conversation entry;
	 * ChatId must parse as a long.
	 */
	private void deleteLocalGroupInfo(String ChatId) {
		groupTalkDbManager.deleteGroup(Long.valueOf(ChatId));
		GroupMemberManager.deleteGroupAllMembers(Long.valueOf(ChatId));
		delDBmsg(ChatId);
	}

	// 删除所有会话消息列表，群组消息内容
	private void delDBmsg(String chatId) {
		talkMsgManager.deleteGroupAllMsgByGroupId(Long.valueOf(chatId));
		// 2 为群聊会话类型
		topListMsgManager.deleteByMsg(Long.valueOf(chatId),
				Integer.valueOf(2));
		Intent update_top = new Intent(BroadcastAction.CLEAR_TALK_MSG_ACTION);
		QYXApplication.getAppContext().sendBroadcast(update_top);

		Intent intent = new Intent();
		intent.setAction(BroadcastAction.CLEAR_MSG_ACTION);
		QYXApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * 获得群成员列表
	 * 
	 * @param group_id
	 * @param creator_cust_id
	 * @param getGroupMembersListener
	 */
	public void getGroupMembers(final String group_id,
			final String creator_cust_id,
			final IGetGroupMembersListener getGroupMembersListener) {
		// On status 0 member rows are refreshed on a background thread while the listener receives
		// the same list right away. On any failure the listener gets null, not an empty list.
		GetGroupMembersListInvokeItem item = new GetGroupMembersListInvokeItem(
				group_id);
		HttpRequestHandle.onBaseRequest(item,
				4,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							GetGroupMembersListInvokeItem.GetGroupMembersListInvokeItemResult result = ((GetGroupMembersListInvokeItem) resultObject)
									.getOutput();
							if (result != null && result.status == 0) {
								// updateGroupMembers writes nothing when creator_cust_id is empty,
								// yet the listener below still receives the members.
								updateGroupMembers(group_id, creator_cust_id,
										result.participants);
								getGroupMembersListener.getGroupMembers(result.participants);

							} else {
								getGroupMembersListener.getGroupMembers(null);
							}
						} else {
							getGroupMembersListener.getGroupMembers(null);
						}
					}
				});

	}

	public void searchGroupsByKeyWord(String keyWord, int page,
			final IGetMyGroupsListener mSearchGroupsListener) {
		SearchGroupsInvokeItem item = new SearchGroupsInvokeItem(keyWord, page);
		HttpRequestHandle.onBaseRequest(item,
				4,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							SearchGroupsInvokeItem.SearchGroupsInvokeItemResult result = ((SearchGroupsInvokeItem) resultObject)
									.getOutput();
							// The listener is null-checked on these paths, but the no-object
							// branch below calls it directly, so it must be non-null whenever the
							// request yields no object.
							if (result != null && mSearchGroupsListener != null) {
								mSearchGroupsListener.onGetMyGroupsResult(result.status, result.msg,
														result.groups);
							} else if (result == null && mSearchGroupsListener != null) {
								mSearchGroupsListener.onGetMyGroupsResult(-1, "", null);
							}
						} else {
							// failReason from the request layer is passed as the message here,
							// unlike the empty string used for missing output.
							mSearchGroupsListener.onGetMyGroupsResult(-1, failReason, null);
						}
					}
				});
	}

	/**
	 * A non-empty server list is upserted into the group table by UpdateGroupInfoTask while the
	 * same list object goes to the listener. Groups absent from the response are not removed
	 * locally.
	 */
	public void getMyGroups(final IGetMyGroupsListener mGroupsListener) {
		MyGroupsInvokItem item = new MyGroupsInvokItem();
		HttpRequestHandle.onBaseRequest(item,
				4,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							MyGroupsInvokItem.MyGroupsInvokItemResult result = ((MyGroupsInvokItem) resultObject)
									.getOutput();
							if (result != null) {
								if (result.groups != null
										&& result.groups.size() > 0) {
									new UpdateGroupInfoTask(result.groups)
											.execute();
								}
								if (mGroupsListener != null) {
									mGroupsListener.onGetMyGroupsResult(result.status, result.msg, result.groups);
								}
							} else {
								if (mGroupsListener != null) {
									mGroupsListener.onGetMyGroupsResult(-1, "", null);
								}
							}
						} else {
							// Unlike the branches above, the listener is not null-checked here.
							mGroupsListener.onGetMyGroupsResult(-1, failReason, null);
						}
					}
				});
	}

	/**
	 * Upserts each group row on the AsyncTask background thread; onPostExecute does nothing, so no
	 * one is notified when the writes finish.
	 */
	private class UpdateGroupInfoTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<GroupTalkEntity> arrayList = null;

		public UpdateGroupInfoTask(ArrayList<GroupTalkEntity> groups) {
			arrayList = groups;
		}

		@Override
		protected Void doInBackground(Void... params) {
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				groupTalkDbManager.insertOrUpdateGroup(arrayList.get(i));
			}
			return null;
		}

		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Static, so it needs no instance and changes no local table; the listener gets failReason
	 * when no response object arrives, and -1 with an empty message when output is missing.
	 */
	public static void acceptJoinGroup(int type, String notice_id,
			int accept, String paypassword, String chatId,
			String invitecustid,
			final IAcceptJoinGroupListener mIAcceptJoinGroupListener) {
		AcceptJoinGroupInvokeItem acceptItem = new AcceptJoinGroupInvokeItem(
				type, notice_id, accept, paypassword, chatId, invitecustid);
		HttpRequestHandle.onBaseRequest(acceptItem,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							AcceptJoinGroupInvokeItem.AcceptJoinGroupInvokeItemResult result = ((AcceptJoinGroupInvokeItem) resultObject)
									.getOutput();
							if (result != null) {
								mIAcceptJoinGroupListener.onAcceptJoinGroupResult(result.status, result.msg);
							} else {
								mIAcceptJoinGroupListener.onAcceptJoinGroupResult(-1, "");
							}
						} else {
							mIAcceptJoinGroupListener
									.onAcceptJoinGroupResult(-1, failReason);
						}
					}
				});
	}

	/**
	 * Callback for acceptJoinGroup and setInvitMember.
	 */
	public interface IAcceptJoinGroupListener {
		void onAcceptJoinGroupResult(int status, String msg);
	}

	/**
	 * Sends the isOpen flag for the chat through SetChatOpenInvokeItem and only reports the
	 * result; no local row is updated.
	 */
	public static void setInvitMember(String chatId, int isOpen,
			final IAcceptJoinGroupListener mIAcceptJoinGroupListener) {
		SetChatOpenInvokeItem item = new SetChatOpenInvokeItem(chatId, isOpen);
		HttpRequestHandle.onBaseRequest(item,
				0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							SetChatOpenInvokeItem.SetChatOpenInvokeItemResult result = ((SetChatOpenInvokeItem) resultObject)
									.getOutput();
							if (result != null) {
								mIAcceptJoinGroupListener.onAcceptJoinGroupResult(result.status, result.msg);
							} else {
								mIAcceptJoinGroupListener.onAcceptJoinGroupResult(-1, "");
							}
						} else {
							mIAcceptJoinGroupListener.onAcceptJoinGroupResult(-1, "");
						}
					}
				});
	}

	// 插入群到本地db表
	private void insertDB(CreateGroupInvokeItem.CreateGroupResult result) {
		GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
		GroupTalkEntity groupTalk = new GroupTalkEntity();
		groupTalk.group_id = Long.valueOf(result.chatId);
		groupTalk.group_name = result.name;
		groupTalk.created_date = Utils.getCurrentTimeMills();
		groupTalk.is_top = 0;
		groupTalk.is_admin = 1;
		groupTalk.max_count = result.cust_max_count;
		groupTalk.join_status=2;
		groupTalk.has_count = result.cust_count;

		groupTalkDbManager.insertOrUpdateGroup(groupTalk);
	}

	/**
	 * 更新群用户信息
	 * 
	 * @param group_id
	 * @param creator_cust_id
	 * @param participants
	 */
	private void updateGroupMembers(final String group_id,
			final String creator_cust_id,
			final ArrayList<GroupMemberEntity> participants) {
		// Without a creator id no role could be assigned, so nothing is written.
		if (TextUtils.isEmpty(creator_cust_id)) {
			return;
		}
		if (participants == null || participants.size() <= 0) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				for (GroupMemberEntity p : participants) {
					p.group_id = Long.valueOf(group_id);
					// The creator gets role "1" and everyone else "0", the same rule getNewGroup
					// applies.
					if (p.cust_id == Long.valueOf(creator_cust_id)) {
						p.role = "1";
					} else {
						p.role = "0";
					}
					GroupMemberManager.insertOrUpdateGroupMember(p);
				}
			}
		}).start();
	}
	
	/**
	 * Rewrites the sender name on this chat's stored messages to each participant's current
	 * nick_name, so older messages show updated names.
	 */
	private class UpdateNameInTalkMsgTask extends AsyncTask<Void, Void, Void> {
		private String chat_id;
		private ArrayList<GroupMemberEntity> arrayList = null;

		public UpdateNameInTalkMsgTask(String chatId,ArrayList<GroupMemberEntity> participants){
			this.chat_id = chatId;
			arrayList =  participants;
		}
		@Override
		protected Void doInBackground(Void... params) {
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				// One update per participant, matched by cust_id within chat_id.
				talkMsgManager.updateMsgFromCustNameByCustId(arrayList.get(i).nick_name,String.valueOf(arrayList.get(i).cust_id),chat_id);
			}
			return null;
		}

		protected void onPostExecute(Void result) {

		}
	}

}
