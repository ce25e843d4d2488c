/*
 * Each static method wraps one contacts-related server call: it builds an invoke item, queues it
 * on the shared HttpRequestAsyncTaskQueue as an HttpTextAsyncTask, and turns the queue's
 * text-listener callbacks into a callback supplied by the caller. Three calls (phone search, user
 * detail, accept friend) unpack the parsed result into a status, a message and an entity. They
 * report status -1 when the request fails or the item has no output. The delete, apply and report
 * calls pass the raw result object to OnCommonCallBack.onSuccess, or pass the failure reason to
 * onFailed. No state is kept between calls.
 */
package com.syrenex.xuyuanchi.activity.contacts;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.entity.FriendEntity;
import com.syrenex.xuyuanchi.callback.OnCommonCallBack;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.invokeitems.contacts.AcceptFriendInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.contacts.ApplyAddFriendInvokItem;
import com.syrenex.xuyuanchi.invokeitems.contacts.DeleteFriendsInvokItem;
import com.syrenex.xuyuanchi.invokeitems.contacts.GetUserDetailInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.contacts.ReportFriendsInvokItem;
import com.syrenex.xuyuanchi.invokeitems.contacts.SearchFriendsByPhoneNumInvokeItem;

import java.util.ArrayList;

/**
 * @description: 通讯录相关的处理
 */
public class ContactsHandle {
	/**
	 * 搜索结果回调接口
	 */
	public interface ISearchAccountListener {
		/**
		 * @param status
		 *            状态码，-1 表示获取失败
		 * @param msg
		 *            错误信息
		 */
		public void onSearchAccountResult(int status, String msg, ArrayList<QYXUserEntity> userEntities);
	}

	/**
	 * 获取用户详细信息回调接口
	 */
	public interface IGetUserDetailListener {
		/**
		 * @param status
		 *            状态码，-1 表示获取失败
		 * @param msg
		 *            错误信息
		 */
		public void onGetUserDetailResult(int status, String msg, QYXUserEntity userEntity, boolean isCache);
	}

	/**
	 * 确认添加好友 回调接口
	 */
	public interface IAcceptFriendListener {
		/**
		 * @param status
		 *            为0表示添加成功，否则为添加失败
		 * @param msg
		 *            错误信息
		 */
		public void onAcceptFriendResult(int status, String msg, FriendEntity friendEntity);
	}

	/**
	 * 根据手机号查询用户信息
	 * 
	 * @param phoneNum
	 *            手机号
	 */
	public static void searchAccount(String phoneNum, final ISearchAccountListener mSearchAccountListener) {
		// The phone number goes to the invoke item exactly as given; nothing here checks its
		// format.
		SearchFriendsByPhoneNumInvokeItem mSearchUserByPhoneNumInvokItem = new SearchFriendsByPhoneNumInvokeItem(phoneNum);
		// The two lookups use request type 4, while accept, delete, apply and report use 0.
		// HttpTextAsyncTask decides what each value selects.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mSearchUserByPhoneNumInvokItem).SetRequestType(4),
				new OnHttpRequestTextListener() {
					public void OnFail(boolean isCache, String reason) {
						// A failed request reports -1 with the queue's reason text and a null
						// list, so the listener must null-check the list before using it.
						mSearchAccountListener.onSearchAccountResult(-1, reason, null);
					}

					// Progress updates are ignored; only the final success or failure reaches the
					// listener.
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						// The item handed back is the one queued above, so the cast matches it.
						// getOutput holds the parsed response.
						SearchFriendsByPhoneNumInvokeItem.SearchFriendsByPhoneNumInvokeItemResult result = ((SearchFriendsByPhoneNumInvokeItem) item)
								.getOutput();
						if (result != null) {
							mSearchAccountListener.onSearchAccountResult(result.status, result.msg, result.users);
						} else {
							// A success with no parsed output is reported like a failure: status
							// -1, an empty message and a null list.
							mSearchAccountListener.onSearchAccountResult(-1, "", null);
						}
					}
				});
	}

	/**
	 * 获取用户详细信息
	 * 
	 * @param custId
	 *            用户ID
	 */
	public static void getUserDetail(String custId, final IGetUserDetailListener mGetUserDetailListener) {
		GetUserDetailInvokeItem mUserDetailInvokeItem = new GetUserDetailInvokeItem(custId);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mUserDetailInvokeItem).SetRequestType(4),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						// isCache is passed on even for a failure, so the caller knows whether the
						// cache path was involved.
						mGetUserDetailListener.onGetUserDetailResult(-1, reason, null, isCache);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						GetUserDetailInvokeItem.GetUserDetailInvokeItemResult result = ((GetUserDetailInvokeItem) item).getOutput();

						if (result != null) {
							// isCache is forwarded so the listener can tell a user detail served
							// from cache from a fresh one.
							mGetUserDetailListener.onGetUserDetailResult(result.status, result.msg, result.user, isCache);
						} else {
							mGetUserDetailListener.onGetUserDetailResult(-1, "", null, isCache);
						}
					}
				});
	}

	/**
	 * 确认添加好友请求
	 * 
	 * @param noticeId
	 *            好友请求ID
	 */
	public static void acceptFriend(String noticeId, final IAcceptFriendListener mAcceptFriendListener) {
		AcceptFriendInvokeItem acceptFriendInvokeItem = new AcceptFriendInvokeItem(noticeId);
		// Accepting is queued with request type 0, like the other write calls below.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(acceptFriendInvokeItem).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						AcceptFriendInvokeItem.AcceptFriendResult result = ((AcceptFriendInvokeItem) item).getOutput();
						if (result != null) {
							// The server status is passed through unchanged; NewFriendsActivity
							// treats 0 as accepted and then uses result.friend.
							mAcceptFriendListener.onAcceptFriendResult(result.status, result.msg, result.friend);
						} else {
							// Missing output is mapped to the same -1, empty-message, null-entity
							// form as a network failure.
							mAcceptFriendListener.onAcceptFriendResult(-1, "", null);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						mAcceptFriendListener.onAcceptFriendResult(-1, reason, null);
					}
				});
	}

	/**
	 * 删除好友
	 * 
	 * @param to_cust_id
	 *            要删除好友的custId
	 */
	public static void deleteFriends(String to_cust_id, final OnCommonCallBack mBack) {
		DeleteFriendsInvokItem mCreateEventInvokItem = new DeleteFriendsInvokItem(to_cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mCreateEventInvokItem).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						DeleteFriendsInvokItem.DeleteFriendsInvokItemResult result = ((DeleteFriendsInvokItem) item).getOutput();
						// The result may be null and is passed to onSuccess without any status
						// check, so the callback must inspect it itself.
						mBack.onSuccess(result);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// Only the reason string reaches onFailed; the isCache flag is dropped.
						mBack.onFailed(reason);
					}

				});
	}

	/**
	 * 申请添加好友
	 * 
	 * @param toCustId
	 *            对方的custID
	 * @param reason
	 *            验证说明
	 */
	public static void applyAddFriend(String toCustId, String reason, final OnCommonCallBack mOnCommonCallBack) {
		// Here reason is the verification message sent with the request, not the failure reason
		// that OnFail receives below.
		ApplyAddFriendInvokItem mApplyAddFriendInvokItem = new ApplyAddFriendInvokItem(toCustId, reason);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mApplyAddFriendInvokItem).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						ApplyAddFriendInvokItem.ApplyAddFriendInvokItemResult result = ((ApplyAddFriendInvokItem) item).getOutput();
						// As with delete, the unchecked result object goes straight to the
						// callback.
						mOnCommonCallBack.onSuccess(result);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						mOnCommonCallBack.onFailed(reason);
					}

				});
	}

	/**
	 * 举报
	 * 
	 * @param content
	 *            举报内容
	 * @param to_cust_id
	 *            被举报用户的custId
	 */
	public static void reportFriends(String content, String to_cust_id, int spam_type_id, int type, final OnCommonCallBack mBack) {
		// spam_type_id and type are passed to the invoke item without any validation here.
		ReportFriendsInvokItem mCreateEventInvokItem = new ReportFriendsInvokItem(content, to_cust_id, spam_type_id, type);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mCreateEventInvokItem).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						ReportFriendsInvokItem.ReportFriendsInvokItemResult result = ((ReportFriendsInvokItem) item).getOutput();
						mBack.onSuccess(result);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						mBack.onFailed(reason);
					}

				});
	}

}
