/*
 * Wraps three crowdfund server calls in static methods. Each method builds a request item, sends
 * it asynchronously and reports back through the listener interface declared next to it. Creating
 * a crowdfund and the SOS transfer go through HttpRequestHandle.onBaseRequest. Their listener gets
 * either the server's status and message, or -1 with the fail reason. The detail lookup queues a
 * text task directly and passes the parsed result, or null on failure, to its listener. No state
 * is kept between calls.
 */
package com.syrenex.xuyuanchi.activity.crowdfund;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;

public class CrowdFundHandle {

	// 众筹转单
	public static void createCrowdFund(String chatid, String amount,
			String memo, final ICreateCrowdFundLisenter mICreateCrowdFundLisenter) {
		// The item builds the request URL from these arguments; the listener is final so the
		// anonymous callback below can reach it.
		CreateCrowdfundInvokItem item = new CreateCrowdfundInvokItem(chatid,
				amount, memo);
		HttpRequestHandle.onBaseRequest(item, 0,
				new HttpRequestHandle.IRequestResultListener() {
					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						// A null result object and a missing parsed output are handled alike:
						// status -1, failReason as the message, and empty strings rather than null
						// for fund id and amount.
						if (resultObject != null) {
							CreateCrowdfundInvokItem.CreateCrowdfundInvokItemResult result = ((CreateCrowdfundInvokItem) resultObject)
									.getOutput();
							if (result != null) {
								mICreateCrowdFundLisenter.onCreateCFResult(
										result.status, result.msg,
										result.crowdFundId, result.amount);
							}else {
								mICreateCrowdFundLisenter.onCreateCFResult(
										-1, failReason,
										"", "");
							}
						}else {
							mICreateCrowdFundLisenter.onCreateCFResult(
									-1, failReason,
									"", "");
						}
					}
				});
	}

	/**
	 * On failure status is -1 and both fundid and amount are empty strings.
	 */
	public interface ICreateCrowdFundLisenter {
		void onCreateCFResult(int status, String msg, String fundid,
				String amount);
	}

	// sos 转单
	public static void sosTransfer(String fundid, String paypassword,
			String amount, String memo,
			final ISosTransferListener mISosTransferListener) {
		SOSTransferInvokItem item = new SOSTransferInvokItem(fundid,
				paypassword, amount, memo);
		HttpRequestHandle.onBaseRequest(item, 0,
				new HttpRequestHandle.IRequestResultListener() {
					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						// Failures collapse the same way as in createCrowdFund: a missing item or
						// missing output gives status -1 with failReason.
						if (resultObject != null) {
							SOSTransferInvokItem.SOSTransferInvokItemResult result = ((SOSTransferInvokItem) resultObject)
									.getOutput();
							if (result != null) {
								mISosTransferListener.onSosTransferResult(
										result.status, result.msg);
							}else {
								mISosTransferListener.onSosTransferResult(
										-1, failReason);
							}
						}else {
							mISosTransferListener.onSosTransferResult(
									-1, failReason);
						}
					}
				});
	}

	public interface ISosTransferListener {
		void onSosTransferResult(int status, String msg);
	}
	
	
	// 众筹详情 
	public static void getCrowdFundDetail(String fundid, final IGetCrowdFundDetailListener mIGetCrowdFundDetailListener){
		GetCrowdfundInfoInvokItem item  = new GetCrowdfundInfoInvokItem(fundid);
		// Unlike the other two calls, this one skips HttpRequestHandle and adds the task straight
		// to the shared queue.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				// The cast relies on the item handed back being the one queued above; getOutput
				// returns whatever DeserializeResult produced.
				GetCrowdfundInfoInvokItem.GetCrowdfundInfoInvokItemResult result = ((GetCrowdfundInfoInvokItem)item).getOutput();
				mIGetCrowdFundDetailListener.onGetCrowdFundDetailResult(result);
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				// Failure is reported as a null result and the reason string is dropped, so
				// listeners must null-check before reading fields.
				mIGetCrowdFundDetailListener.onGetCrowdFundDetailResult(null);
				
			}
		});
	}
	
	public interface IGetCrowdFundDetailListener{
		void onGetCrowdFundDetailResult(GetCrowdfundInfoInvokItem.GetCrowdfundInfoInvokItemResult result);
	}
	
	
}
