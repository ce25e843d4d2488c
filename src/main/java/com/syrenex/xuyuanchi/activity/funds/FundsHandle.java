/*
 * Gives one static entry point per funds operation. Each one builds the matching invoke item, runs
 * it through HttpRequestHandle.onBaseRequest, and turns the callback into a narrower listener
 * call. On the way back, the callback casts resultObject to the item it sent, reads its parsed
 * result with getOutPut, and reports status and message. Status -1 marks a missing item or missing
 * result. Callers get the answer only through the listener passed in, and these methods do not say
 * which thread that runs on.
 */
package com.syrenex.xuyuanchi.activity.funds;

import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

public class FundsHandle {

	/**
	 * Records a turnover entry. A null parsed result is reported as -1 with an empty message, and
	 * a failed request as -1 with failReason.
	 */
	public static void addFunds(final String chatid, final String custid, final String amount,final String content,final int direction,
			final IFundsListener mIFundsListener) {
		AddChatFeeTurnoverInvokeItem mAddChatFeeTurnoverInvokeItem = new AddChatFeeTurnoverInvokeItem(chatid,custid, amount,content,direction);
		HttpRequestHandle.onBaseRequest(mAddChatFeeTurnoverInvokeItem,0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCached, String failReason) {
				if(resultObject!=null){
					AddChatFeeTurnoverInvokeItem.AddChatFeeTurnoverInvokeItemResult result=((AddChatFeeTurnoverInvokeItem)resultObject).getOutPut();
					if(result!=null){
						mIFundsListener.onFundsResult(result.status, result.msg);
					}else{
						mIFundsListener.onFundsResult(-1, "");
					}
				}else{
					mIFundsListener.onFundsResult(-1, failReason);
				}
			}
		});
	}
	
	/**
	 * Sends a contribution with its pay password. The error mapping is the same as addFunds: empty
	 * message when parsing failed, failReason when the request failed.
	 */
	public static void doContributToGroupFunds(String contributid, String paypassword, final IFundsListener mIFundsListener) {
		DoContributInvokeItem mDoContributInvokeItem = new DoContributInvokeItem(contributid, paypassword);
		HttpRequestHandle.onBaseRequest(mDoContributInvokeItem,0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCached, String failReason) {
				if(resultObject!=null){
					DoContributInvokeItem.DoContributInvokeItemResult result=((DoContributInvokeItem)resultObject).getOutPut();
					if(result!=null){
						mIFundsListener.onFundsResult(result.status, result.msg);
					}else{
						mIFundsListener.onFundsResult(-1, "");
					}
				}else{
					mIFundsListener.onFundsResult(-1, failReason);
				}
			}
		});
	}
	
	/**
	 * Fetches the chat's revenue list. The listener receives the parsed result, or null whenever
	 * either the item or its result is missing, so it must null-check.
	 */
	public static void getFundsRevenueList(String chatid, final IGetFundsRevenueListener mIGetFundsRevenueListener) {
		GetChatRevenueListInvokeItem getChatRevenueListInvokeItem = new GetChatRevenueListInvokeItem(chatid);
		HttpRequestHandle.onBaseRequest(getChatRevenueListInvokeItem,4, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCached, String failReason) {
				if(resultObject!=null){
					GetChatRevenueListInvokeItem.GetChatRevenueListInvokeItemResult result=((GetChatRevenueListInvokeItem)resultObject).getOutPut();
					if(result!=null){
						mIGetFundsRevenueListener.onGetFundsRevenueResult(result);
					}else{
						mIGetFundsRevenueListener.onGetFundsRevenueResult(null);
					}
				}else{
					mIGetFundsRevenueListener.onGetFundsRevenueResult(null);
				}
			}
		});
		
	}
	
	/**
	 * Pays out from the chat's funds. Both failure paths pass failReason along with -1.
	 */
	public static void deliveryFunds(String chatid,String amount, final IFundsListener mIFundsListener) {
		DeliveryFundsInvokeItem mDeliveryFundsInvokeItem = new DeliveryFundsInvokeItem(chatid, amount);
		HttpRequestHandle.onBaseRequest(mDeliveryFundsInvokeItem,0, new HttpRequestHandle.IRequestResultListener() {
			
			@Override
			public void onResult(Object resultObject, boolean isCached, String failReason) {
				if(resultObject!=null){
					DeliveryFundsInvokeItem.DeliveryFundsInvokeItemResult result = ((DeliveryFundsInvokeItem)resultObject).getOutPut();
					if(result!=null){
						mIFundsListener.onFundsResult(result.status, result.msg);
					}else{
						mIFundsListener.onFundsResult(-1, failReason);
					}
				}else{
					mIFundsListener.onFundsResult(-1, failReason);
				}
			}
		});
	}
	
	/**
	 * Fetches the chat's fund amount. The parsed result is forwarded even if it is null, so the
	 * listener sees null both for a failed request and for an unparseable reply.
	 */
	public static void getChatFundsAmount(String chatid, final IGetChatFundsAmount mIGetChatFundsAmount) {

		GetFundsChatAmountInvokeItem getFundsChatAmountInvokeItem = new GetFundsChatAmountInvokeItem(chatid);

		HttpRequestHandle.onBaseRequest(getFundsChatAmountInvokeItem,
				4, new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCached, String failReason) {
						if (resultObject != null) {
							GetFundsChatAmountInvokeItem.GetFundsChatAmountInvokeItemResult result = ((GetFundsChatAmountInvokeItem) resultObject)
									.getOutPut();
							mIGetChatFundsAmount.onGetFundsAmount(result);
						} else {
							mIGetChatFundsAmount.onGetFundsAmount(null);
						}
					}
				});

	}
	
	/**
	 * Deletes one turnover entry by id. A reply that could not be parsed still reaches the
	 * listener with the result's default status, because DeleteFundsCostInvokeItem never returns
	 * null.
	 */
	public static void deleteFundsCost(int id,String chatid,final IFundsListener mIFundsListener) {
		DeleteFundsCostInvokeItem mDeleteFundsCostInvokeItem = new DeleteFundsCostInvokeItem(id, chatid);
		HttpRequestHandle.onBaseRequest(mDeleteFundsCostInvokeItem,4, new HttpRequestHandle.IRequestResultListener() {
			
			@Override
			public void onResult(Object resultObject, boolean isCached, String failReason) {
				if(resultObject!=null){
					DeleteFundsCostInvokeItem.DeleteFundsCostInvokeItemResult result=((DeleteFundsCostInvokeItem)resultObject).getOutPut();
					if(result!=null){
						mIFundsListener.onFundsResult(result.status, result.msg);
					}else{
						mIFundsListener.onFundsResult(-1, failReason);
					}
				}else{
					mIFundsListener.onFundsResult(-1, failReason);
				}
			}
		});
	}
	
	/**
	 * Fetches turnover entries filtered by direction. Success passes the item's list, and either
	 * failure passes a null list with -1.
	 */
	public static void getFundsList(String chatid,int direction, final IGetFundsListListener mIGetFundsListListener) {
		GetChatFeeTurnoverInvokeItem mGetChatFeeTurnoverInvokeItem = new GetChatFeeTurnoverInvokeItem(chatid,direction);
		HttpRequestHandle.onBaseRequest(mGetChatFeeTurnoverInvokeItem,4, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCached, String failReason) {
				if(resultObject!=null){
					GetChatFeeTurnoverInvokeItem.GetChatFeeTurnoverInvokeItemResult result=((GetChatFeeTurnoverInvokeItem)resultObject).getOutPut();
					if(result!=null){
						mIGetFundsListListener.onGetFundsResult(result.status,result.msg,result.arrayList);
					}else{
						mIGetFundsListListener.onGetFundsResult(-1, "", null);
					}
				}else{
					mIGetFundsListListener.onGetFundsResult(-1, failReason, null);
				}
			}
		});
	}
	
	/**
	 * Sets the chat's fund amount. Failures are mapped to -1 with failReason.
	 */
	public static void setGroupFundsAmount(String chatid,String amount, final IFundsListener mIFundsListener) {
		SetChatAmountInvokeItem mSetChatAmountInvokeItem = new SetChatAmountInvokeItem(chatid, amount);
		HttpRequestHandle.onBaseRequest(mSetChatAmountInvokeItem,4, new HttpRequestHandle.IRequestResultListener() {
			
			@Override
			public void onResult(Object resultObject, boolean isCached, String failReason) {
				if(resultObject!=null){
					SetChatAmountInvokeItem.SetChatAmountInvokeItemResult result = ((SetChatAmountInvokeItem)resultObject).getOutPut();
					if(result!=null){
						mIFundsListener.onFundsResult(result.status, result.msg);
					}else{
						mIFundsListener.onFundsResult(-1, failReason);
					}
				}else{
					mIFundsListener.onFundsResult(-1, failReason);
				}
			}
		});
	}
	
	/**
	 * Receives the status and message shared by the write operations.
	 */
	public interface IFundsListener {

		void onFundsResult(int status,String msg);
	}
	
	/**
	 * Receives status, message and the entry list, which is null on failure.
	 */
	public interface IGetFundsListListener {

		void onGetFundsResult(int status,String msg,ArrayList<FundsOutEntity> arrayList);
	}
	
	/**
	 * Receives the amount result object, possibly null.
	 */
	public interface IGetChatFundsAmount {

		void onGetFundsAmount(GetFundsChatAmountInvokeItem.GetFundsChatAmountInvokeItemResult result);
	}
	
	/**
	 * Receives the revenue result object, or null on any failure.
	 */
	public interface IGetFundsRevenueListener {

		void onGetFundsRevenueResult(GetChatRevenueListInvokeItem.GetChatRevenueListInvokeItemResult result);
	}
}
