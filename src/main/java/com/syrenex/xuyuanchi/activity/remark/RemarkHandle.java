/*
 * Wraps the two remark requests. Each method builds an invoke item, queues it on the shared
 * HttpRequestAsyncTaskQueue with request type 4, and forwards the parsed result to the caller's
 * listener. The listener is called only from OnSuccess; because OnFail and OnProgress are empty, a
 * failed request produces no callback at all.
 */
package com.syrenex.xuyuanchi.activity.remark;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;

public class RemarkHandle {
	/**
	 * 设置备注 custid 用户id nickName 备注名字 phoneNums 重要手机号 memo 备注信息
	 * ISetRemarkResultListener 回调接口
	 */
	public void setRemark(String custid, String nickName, String phoneNums,
			String memo, final ISetRemarkResultListener mISetRemarkResultListener) {
		SetFriendMemoInvokeItem mSetFriendMemoInvokeItem = new SetFriendMemoInvokeItem(
				custid, nickName, phoneNums, memo);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(mSetFriendMemoInvokeItem)
						.SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean is_focus, String error_desc) {

					}

					@Override
					public void OnProgress(long total_count,
							long downloaded_count) {

					}

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean from_cache, String cache_file_path) {
						// getOutPut is null when the reply was not valid JSON, and that case is
						// reported as status -1 with an empty message.
						SetFriendMemoInvokeItem.SetFriendMemoInvokeItemResult SetFriendMemoResult = ((SetFriendMemoInvokeItem) item)
								.getOutPut();
						if (SetFriendMemoResult != null) {
							mISetRemarkResultListener.setRemarkResult(
									SetFriendMemoResult.status,
									SetFriendMemoResult.msg);
						} else {
							mISetRemarkResultListener.setRemarkResult(-1, "");
						}
					}

				});

	}

	/**
	 * 获取备注 custid 用户id IGetRemarkResultListener 回调接口
	 */
	public void getRemark(String custid,
			final IGetRemarkResultListener mIGetRemarkResultListener) {

		GetFriendMemoInvokeItem mGetFriendMemoInvokeItem = new GetFriendMemoInvokeItem(
				custid);

		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(mGetFriendMemoInvokeItem)
						.SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean is_focus, String error_desc) {

					}

					@Override
					public void OnProgress(long total_count,
							long downloaded_count) {

					}

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean from_cache, String cache_file_path) {
						// A parsed reply passes status, msg and the entity, which is empty when
						// the reply had no data. An unparseable one gives -1, an empty message and
						// a null entity, so listeners must null-check userEntity.
						GetFriendMemoInvokeItem.GetFriendMemoInvokeItemResult getFriendMemoInvokeResult = ((GetFriendMemoInvokeItem) item)
								.getOutPut();
						if (getFriendMemoInvokeResult != null) {
							mIGetRemarkResultListener.onGetRemarkResult(
									getFriendMemoInvokeResult.status,
									getFriendMemoInvokeResult.msg,
									getFriendMemoInvokeResult.qyxUserEntity);
						} else {
							mIGetRemarkResultListener.onGetRemarkResult(-1, "",
									null);
						}
					}
				});
	}

	/**
	 * 获取备注 回调接口
	 * 
	 */
	public interface IGetRemarkResultListener {
		void onGetRemarkResult(int status, String msg,
				QYXUserEntity userEntity);
	}

	/**
	 * 设置备注 回调接口
	 *
	 */
	public interface ISetRemarkResultListener {
		void setRemarkResult(int status, String msg);
	}
}
