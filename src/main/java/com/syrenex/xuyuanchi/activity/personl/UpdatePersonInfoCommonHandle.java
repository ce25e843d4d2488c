/*
 * Static helpers that send profile-field updates and pay-password resets through the shared
 * HttpRequestAsyncTaskQueue. They translate the queue's success and fail callbacks into the app's
 * own callbacks. Each call builds an invoke item, queues it as request type 0, and on success
 * reads the parsed output back from the item handed to OnSuccess.
 */
package com.syrenex.xuyuanchi.activity.personl;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.syrenex.xuyuanchi.callback.OnCommonCallBack;
import com.syrenex.xuyuanchi.invokeitems.person.ResetPayPwdInvokItem;
import com.syrenex.xuyuanchi.invokeitems.person.UpdateInfoInvokItem;

/**
 * 修改个人信息统一处理
 */
public class UpdatePersonInfoCommonHandle {
	/**
	 * 修改个人信息
	 * @param stype 修改的信息项名
	 * @param sval 修改的信息
	 * @param mBack 回调函数
	 */
	public static void udpatePersonInfo(String stype, String sval, final OnCommonCallBack mBack){
		UpdateInfoInvokItem updateInfoInvokItem = new UpdateInfoInvokItem(stype, sval);
		HttpRequestAsyncTaskQueue.getInstance().
				AddTask((new HttpTextAsyncTask(updateInfoInvokItem)).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache,
					String szRequestResult) {
				// The cast recovers the parsed output from the returned item. The output may be
				// null and is passed on unchecked, so callers such as UpdateSexActivity test for
				// null themselves.
				UpdateInfoInvokItem updateInfoInvokItem = (UpdateInfoInvokItem) invokeItem;
				UpdateInfoInvokItem.UpdateInfoInvokItemResult output = updateInfoInvokItem.getOutput();
				mBack.onSuccess(output);
			}
			@Override
			public void OnFail(boolean isCache, String strReason) {
				mBack.onFailed(strReason);
			}
			@Override
			public void OnProgress(long allsize, long recevicesize) {
			}
		});
	}
	
	/**
	 * 修改支付密码回调
	 */
	public interface ISetPayPwdResultListener {
		/**
		 * @param status 状态 0-好，非0-坏
		 * @param msg 错误提示信息或为空
		 */
		void onPayPwdResult(int status, String msg);
	}
	
	public static void resetPayPwd(String paypwd, String flag, final ISetPayPwdResultListener listener){
		ResetPayPwdInvokItem invokItem = new ResetPayPwdInvokItem(paypwd, flag);
		HttpRequestAsyncTaskQueue.getInstance().AddTask((new HttpTextAsyncTask(invokItem)).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache,
					String szRequestResult) {
				ResetPayPwdInvokItem invokItem = (ResetPayPwdInvokItem) invokeItem;
				ResetPayPwdInvokItem.ResetPayPwdInvokItemResult result = invokItem.getOutput();
				// A missing parsed result and a transport failure both report status -1, so a
				// listener cannot tell them apart by status. Only the transport failure carries a
				// reason text; the missing result passes an empty string.
				if (result != null)
					listener.onPayPwdResult(result.status, result.msg);
				else {
					listener.onPayPwdResult(-1, "");
				}
			}
			@Override
			public void OnFail(boolean isCache, String strReason) {
				listener.onPayPwdResult(-1, strReason);
			}

			@Override
			public void OnProgress(long allsize, long recevicesize) {

			}
		});
	}
}
