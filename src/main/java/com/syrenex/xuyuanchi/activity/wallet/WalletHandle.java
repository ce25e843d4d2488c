/*
 * Static helpers that send wallet requests (balance, charge, cash withdrawal) and a subject-list
 * request. Each one builds an invoke item, queues it for asynchronous execution and passes the
 * parsed output to a listener supplied by the caller. The three wallet calls go through
 * HttpRequestAsyncTaskQueue with an anonymous OnHttpRequestTextListener that shows any failure
 * text as a toast. The subject list goes through HttpRequestHandle.onBaseRequest instead. Results
 * arrive later through the listener callbacks, never as return values.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

public class WalletHandle {
	/**
	 * 得到余额
	 */
	public static void getBalance(final IGetBalanceResultListener mBalanceResultListener) {
		BalanceRedInvokItem mBalanceRedInvokItem = new BalanceRedInvokItem();
		// SetRequestType(0) is applied to each of the three wallet tasks, and the queue singleton
		// receives the task together with the callback that handles its outcome.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mBalanceRedInvokItem).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnFail(boolean is_cache, String resultText) {
				// Failure is reported only through a toast, and mBalanceResultListener is not
				// called on this path.
				QYXApplication.showToast(resultText);
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {

			}

			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean is_cache, String resultText) {
				// The cast assumes the queue hands back the BalanceRedInvokItem it was given, and
				// getOutput holds the parsed response.
				BalanceRedInvokItem.BalanceRedInvokItemResult result = ((BalanceRedInvokItem) invokeItem).getOutput();
				if (result != null) {
					// A null output also skips the callback; otherwise balance, status and the
					// pay-password flag are passed on exactly as the result holds them.
					mBalanceResultListener.onGetBalanceResult(result.balance, result.status, result._haspaypassword);
				}
			}
		});
	}

	/**
	 * 充值
	 */
	public static void charge(String amount, final IChargeListener mChargeListener) {
		ChargeInvokItem mChargeInvokItem = new ChargeInvokItem(amount);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mChargeInvokItem).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnFail(boolean is_cache, String resultText) {
				QYXApplication.showToast(resultText);
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {

			}

			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean is_cache, String resultText) {
				ChargeInvokItem.ChargeInvokItemResult result = ((ChargeInvokItem) invokeItem).getOutput();
				// Unlike getBalance, this calls the listener with null when no output was parsed,
				// so onChargeResult implementations must handle null.
				if (result != null) {
					mChargeListener.onChargeResult(result);
				} else {
					mChargeListener.onChargeResult(null);
				}
			}
		});
	}

	/**
	 * 提现
	 */
	public static void cash(String amount, String paypassword, final ICashListener mCashListener) {
		// The withdrawal request carries the payment password along with the amount.
		CashInvokItem mCashInvokItem = new CashInvokItem(amount, paypassword);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mCashInvokItem).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnFail(boolean is_cache, String resultText) {
				QYXApplication.showToast(resultText);
			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {

			}

			@Override
			public void OnSuccess(HttpInvokeItem invokeItem, boolean is_cache, String resultText) {
				CashInvokItem.CashInvokItemResult result = ((CashInvokItem) invokeItem).getOutput();
				// As with charge, a missing output reaches onCashResult as null, while a transport
				// failure only shows a toast and does not call the listener.
				if (result != null) {
					mCashListener.onCashResult(result);
				} else {
					mCashListener.onCashResult(null);
				}
			}
		});
	}

	/**
	 * 得到主题列表
	 * 
	 */
	public static void getSubjectList(final IGetSubjectResultListener mIGetSubjectResultListener) {
		GetSubjectListInvokItem mGetSubjectListInvokItem = new GetSubjectListInvokItem();
		// Unlike the wallet calls, this request uses the shared HttpRequestHandle helper and
		// handles its outcome in the single onResult callback, where a null resultObject counts as
		// failure.
		HttpRequestHandle.onBaseRequest(mGetSubjectListInvokItem, 4, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object resultObject, boolean is_cache, String resultText) {
				if (resultObject != null) {
					GetSubjectListInvokItem.GetSubjectListInvokItemResult result = ((GetSubjectListInvokItem) resultObject).getOutput();
					if (result != null) {
						mIGetSubjectResultListener.onSubjectResult(result.status, result.msg, result.arrayList);
					} else {
						// Status -1 with the raw response text and a null list marks a missing
						// item or output, so listeners should check the status before using the
						// list.
						mIGetSubjectResultListener.onSubjectResult(-1, resultText, null);
					}
				} else {
					mIGetSubjectResultListener.onSubjectResult(-1, resultText, null);
				}
			}
		});
	}

	public interface IGetBalanceResultListener {
		public void onGetBalanceResult(String balance, int status, int hasPayPassword);
	}

	/**
	 * This interface is package-private, so only code in this package can implement it; the same
	 * holds for ICashListener.
	 */
	interface IChargeListener {
		void onChargeResult(ChargeInvokItem.ChargeInvokItemResult mChargeInvokItemResult);
	}

	interface ICashListener {
		void onCashResult(CashInvokItem.CashInvokItemResult mChargeInvokItemResult);
	}

	public interface IGetSubjectResultListener {
		public void onSubjectResult(int status, String msg, ArrayList<String> arrayList);
	}
}
