/*
 * Runs the two transfer requests through the shared HttpRequestAsyncTaskQueue and reports each
 * outcome to a listener supplied by the caller. Both methods build an invoke item, queue it as a
 * text task with request type 4, and on success read the item's parsed output. A failed request or
 * a null output is reported as status -1, so -1 marks a local failure rather than a status the
 * server sent.
 */
package com.syrenex.xuyuanchi.activity.transfer;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.syrenex.xuyuanchi.QYXApplication;

/**
 * 转账逻辑类
 * 
 */
public class TransferHandle {

	/**
	 * Besides the server's own status, this handler produces -1 when the request fails or no
	 * result was parsed.
	 */
	public interface ITransferLisener {
		// 当前转账结果返回,status:0成功
		void onTransferResult(int status, String msg);
	}

	/**
	 * mTransferEntity is null whenever status is -1.
	 */
	public interface ITarsferListener {
		// 转账详情结果返回
		void getTarsferResult(int status, String msg,
				TransferEntity mTransferEntity);
	}

	/**
	 * 获取转账详情
	 * 
	 * @param turnoverid
	 *            转账流水号
	 * 
	 */
	public static void getTransferDetail(final String turnoverid,
			final ITarsferListener mITarsferListener) {
		GetTransferDetailInvokItem item = new GetTransferDetailInvokItem(
				turnoverid);
		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item).SetRequestType(4),
						new OnHttpRequestTextListener() {
							@Override
							public void OnFail(boolean isCache, String reason) {
								// The failure reason is shown here, and the listener gets an empty
								// message, which TransferDetailActivity then does not show a
								// second time.
								QYXApplication.showToast(reason);
								mITarsferListener.getTarsferResult(-1, "", null);
							}

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {
							}

							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean isCache, String cacheFilePath) {
								// The item handed back is the one queued above, so the cast to
								// GetTransferDetailInvokItem matches it.
								GetTransferDetailInvokItem.GetTransferDetailInvokItemResult result = ((GetTransferDetailInvokItem) item)
										.getOutput();
								if (result != null) {
									mITarsferListener.getTarsferResult(
											result.status, result.msg,
											result.transferEntity);
								} else {
									mITarsferListener.getTarsferResult(-1, "", null);
								}
							}
						});
	}

	/**
	 * 转到个人
	 * 
	 * @param custid
	 *            收款人ID
	 * @param amount
	 *            转账金额
	 * @param targettotal
	 * @param paypassword
	 *            支付密码
	 * @param memo
	 *            备注
	 */
	public static void transferToPersonal(final String custid,
			final String amount, final String targettotal,
			final String paypassword, final String memo,
			final ITransferLisener mITransferLisener) {
		TransferInvokItem item = new TransferInvokItem(custid, amount,
				targettotal, paypassword, memo);
		HttpRequestAsyncTaskQueue
				.getInstance()
				.AddTask(
						new HttpTextAsyncTask(item).SetRequestType(4),
						new OnHttpRequestTextListener() {
							@Override
							public void OnFail(boolean isCache, String reason) {
								// Unlike getTransferDetail, the failure reason is not shown here
								// but passed on as msg for the caller to display.
								mITransferLisener.onTransferResult(-1, reason);
							}

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {
							}

							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean isCache, String cacheFilePath) {
								TransferInvokItem.TransferInvokItemResult result = ((TransferInvokItem) item)
										.getOutput();
								if (result != null) {
									mITransferLisener.onTransferResult(
											result.status, result.msg);
								} else {
									// A missing parsed result is reported like a failure, with
									// status -1 and no message.
									mITransferLisener.onTransferResult(-1, "");
								}
							}
						});
	}

}
