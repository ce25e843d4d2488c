/*
 * Wraps each dynamic-post server call. Every public method builds one invoke item, passes it to
 * HttpRequestHandle.onBaseRequest and turns the result callback into a listener call with a
 * status, a message and any payload. Status 0 is the success value the callers check. When the
 * response object or its output is null, most paths report -1 with either failReason or "". The
 * class keeps no fields, so one instance can serve any number of calls. The first five methods
 * pass 4 as the second argument to onBaseRequest and the rest pass 0.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

public class DynamicHandle {

	public DynamicHandle() {
	}

	/**
	 * Fetches one page of posts. Before the listener runs, a fresh page-1 result also clears the
	 * config's last-send customer id.
	 */
	public void getDynamicList(final int page, final IGetDynamicListResultListener mIGetDynamicListResultListener) {
		GetDynamicsInvokeItem GetDynamics = new GetDynamicsInvokeItem(page);
		HttpRequestHandle.onBaseRequest(GetDynamics, 4, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					GetDynamicsInvokeItem.GetDynamicsResult result = ((GetDynamicsInvokeItem) resultObject).getOutPut();
					// Example: page 1 with isCache false clears the id even when the output is
					// null; page 2, or a cached page 1, leaves it unchanged.
					if (page == 1 && (isCache == false)) {
						QYXApplication.config.setDynamicLastSendCustId("");
					}
					// A result whose output is null reports -1 with failReason and a null list, as
					// getDynamicPersonalList also reports -1 in that case.
					if (result != null && mIGetDynamicListResultListener != null) {
						mIGetDynamicListResultListener.onGetDynamicResult(result.status, result.msg, result.dynamics);
					} else if (result == null && mIGetDynamicListResultListener != null) {
						mIGetDynamicListResultListener.onGetDynamicResult(-1, failReason, null);
					}
				} else {
					// No response object at all: -1 with failReason and a null list.
					if (mIGetDynamicListResultListener != null) {
						mIGetDynamicListResultListener.onGetDynamicResult(-1, failReason, null);
					}
				}
			}
		});
	}

	/**
	 * Used by both the list and detail fetches; the list is null whenever these methods report -1
	 * themselves.
	 */
	public interface IGetDynamicListResultListener {
		public void onGetDynamicResult(int status, String msg, ArrayList<DynamicEntity> dynamics);
	}

	/**
	 * Fetches one person's posts plus their background file id and hash. Unlike the list fetch,
	 * failures report -1 with "" for the message and for both background values.
	 */
	public void getDynamicPersonalList(final int page, String cust_id, final IGetDynamicPersonalListResultListener mIGetDynamicPersonalListResultListener) {
		getDynamicByCustInvokeItem GetPersonalDynamics = new getDynamicByCustInvokeItem(page, cust_id);
		HttpRequestHandle.onBaseRequest(GetPersonalDynamics, 4, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					getDynamicByCustInvokeItem.getDynamicByCustInvokeItemResult result = ((getDynamicByCustInvokeItem) resultObject).getOutPut();
					if (result != null) {
						if (mIGetDynamicPersonalListResultListener != null) {
							mIGetDynamicPersonalListResultListener.onGetDynamicPersonalResult(result.status, result.msg, result.dynamics,result.dynamicBgFileId,result.dynamicBgFileHash);
						}
					} else {
						if (mIGetDynamicPersonalListResultListener != null) {
							mIGetDynamicPersonalListResultListener.onGetDynamicPersonalResult(-1, "", null,"","");
						}
					}
				} else {
					if (mIGetDynamicPersonalListResultListener != null) {
						mIGetDynamicPersonalListResultListener.onGetDynamicPersonalResult(-1, "", null,"","");
					}
				}
			}
		});
	}
	
 
	public interface IGetDynamicPersonalListResultListener {
		public void onGetDynamicPersonalResult(int status, String msg, ArrayList<DynamicEntity> dynamics,String dynamicBgFileId,String dynamicBgFileHash);
	}
	/**
	 * is_cache carries onBaseRequest's isCache flag through, so callers can tell cached replies
	 * from fresh ones.
	 */
	public interface IGetDynamicHistoryReply {
		public void onGetDynamicHistoryReplyResult(int status, String msg, ArrayList<Reply> replys,boolean is_cache);
	}
	/**
	 * Fetches one page of reply history; both failure paths pass failReason and the isCache flag.
	 */
	public void getDynamicHistoryReplys(int page, final IGetDynamicHistoryReply mIGetDynamicHistoryReply) {
		GetDynamicsHistoryInvokeItem GetDynamicsHistoryInvokeItem = new GetDynamicsHistoryInvokeItem(page);
		HttpRequestHandle.onBaseRequest(GetDynamicsHistoryInvokeItem, 4, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					GetDynamicsHistoryInvokeItem.GetDynamicsHistoryInvokeItemResult result = ((GetDynamicsHistoryInvokeItem) resultObject).getOutPut();
					if (result != null) {
						mIGetDynamicHistoryReply.onGetDynamicHistoryReplyResult(result.status, result.msg, result.replys,isCache);
					} else if (mIGetDynamicHistoryReply != null) {
						mIGetDynamicHistoryReply.onGetDynamicHistoryReplyResult(-1, failReason, null,isCache);
					}
				} else {
					if (mIGetDynamicHistoryReply != null) {
						mIGetDynamicHistoryReply.onGetDynamicHistoryReplyResult(-1, failReason, null,isCache);
					}
				}
			}
		});
	}

	/**
	 * Fetches a single post through the same listener type as the list fetch, so the caller gets a
	 * list; unlike getDynamicList, it leaves the config alone.
	 */
	public void getDynamicDetail(String dynamicid, final IGetDynamicListResultListener mIGetDynamicListResultListener) { 
		GetDynamicDetailInvokeItem GetDynamics = new GetDynamicDetailInvokeItem(dynamicid);
		HttpRequestHandle.onBaseRequest(GetDynamics, 4, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					GetDynamicDetailInvokeItem.GetDynamicDetailInvokeItemResult result = ((GetDynamicDetailInvokeItem) resultObject).getOutPut();
					if (result != null && mIGetDynamicListResultListener != null) {
						mIGetDynamicListResultListener.onGetDynamicResult(result.status, result.msg, result.dynamics);
					} else if (result == null && mIGetDynamicListResultListener != null) {
						mIGetDynamicListResultListener.onGetDynamicResult(-1, failReason, null);
					}
				} else {
					if (mIGetDynamicListResultListener != null) {
						mIGetDynamicListResultListener.onGetDynamicResult(-1, failReason, null);
					}
				}
			}
		});
	}

	public interface IReplyDynamicResultListener {
		public void onReplyDynamicReslut(int status, String msg, Reply mReply);
	}

	/**
	 * Posts a reply with the source person id, post id and text in that order, and passes on the
	 * Reply the server returns. Both failure paths report -1, "" and a null Reply.
	 */
	public void replyDynamic(int source_cust_id, int dynamicid, String content, final IReplyDynamicResultListener mIReplyDynamicResultListener) {
		ReplyDynamicsInvokeItem ReplyDynamics = new ReplyDynamicsInvokeItem(source_cust_id, dynamicid, content);
		HttpRequestHandle.onBaseRequest(ReplyDynamics, 4, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					ReplyDynamicsInvokeItem.ReplyDynamicsResult result = ((ReplyDynamicsInvokeItem) resultObject).getOutPut();
					if (result != null) {
						if (mIReplyDynamicResultListener != null) {
							mIReplyDynamicResultListener.onReplyDynamicReslut(result.status, result.msg, result.mReply);
						}
					} else {
						if (mIReplyDynamicResultListener != null) {
							mIReplyDynamicResultListener.onReplyDynamicReslut(-1, "", null);
						}
					}
				} else {
					if (mIReplyDynamicResultListener != null) {
						mIReplyDynamicResultListener.onReplyDynamicReslut(-1, "", null);
					}
				}
			}
		});
	}

	/**
	 * Likes or unlikes a post; op is passed to the invoke item unchanged.
	 */
	public void praiseDynamic(int dynamicid, int op,final IDynamicResult mIDynamicResult) {
		PraiseDynamicsInvokeItem PraiseDynamics = new PraiseDynamicsInvokeItem(dynamicid,op);
		HttpRequestHandle.onBaseRequest(PraiseDynamics, 0, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					HttpInvokeResult result = ((PraiseDynamicsInvokeItem) resultObject).getOutput();
					if (result != null && mIDynamicResult != null) {
						mIDynamicResult.onDynamicResult(result.status, result.msg);
					}

				} else {
					if (mIDynamicResult != null) {
						mIDynamicResult.onDynamicResult(-1, failReason);
					}
				}
			}
		});
	}
	/**
	 * rid is parsed with Long.parseLong before any request, so a null or non-numeric rid throws
	 * NumberFormatException in the caller and nothing is sent.
	 */
	public void deleteReply(String rid, final IDynamicResult mIDynamicResult) {
		DelReplyInvokeItem deleteReply = new DelReplyInvokeItem(Long.parseLong(rid));
		HttpRequestHandle.onBaseRequest(deleteReply, 0, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					HttpInvokeResult result = ((DelReplyInvokeItem) resultObject).getOutput();
					if (result != null) {
						if (mIDynamicResult != null) {
							mIDynamicResult.onDynamicResult(result.status, result.msg);
						}
						// The delete_success toast is shown after the listener call, whether or
						// not a listener was given.
						if(result.status==0){
							QYXApplication.showToast(R.string.delete_success);
						}
					} 
				} else {
					if (mIDynamicResult != null) {
						mIDynamicResult.onDynamicResult(-1, failReason);
					}
				}
			}
		});
	}
	/**
	 * Deletes a post; both failure paths report -1 with failReason.
	 */
	public void deleteDynamic(int dynamicid, final IDynamicResult mIDynamicResult) {
		DelDynamicsInvokeItem deleteDynamic = new DelDynamicsInvokeItem(dynamicid);
		HttpRequestHandle.onBaseRequest(deleteDynamic, 0, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					HttpInvokeResult result = ((DelDynamicsInvokeItem) resultObject).getOutput();
					if (result != null) {
						if (mIDynamicResult != null) {
							mIDynamicResult.onDynamicResult(result.status, result.msg);
						}
					} else {
						if (mIDynamicResult != null) {
							mIDynamicResult.onDynamicResult(-1, failReason);
						}
					}

				} else {
					if (mIDynamicResult != null) {
						mIDynamicResult.onDynamicResult(-1, failReason);
					}
				}
			}
		});
	}

	public interface IDynamicResult {
		public void onDynamicResult(int status, String msg);
	}
	/**
	 * Publishes a post with text and attached files. A null output reports -1 with "", while a
	 * missing response reports failReason.
	 */
	public void sendDynamic(String mStrContent, ArrayList<FileMessage> fileMessages, final IDynamicResult mIDynamicResult) {
		PublishDynamicInvokeItem mPublishDynamicInvokeItem = new PublishDynamicInvokeItem(mStrContent,fileMessages);
		HttpRequestHandle.onBaseRequest(mPublishDynamicInvokeItem, 0, new HttpRequestHandle.IRequestResultListener() {

			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					PublishDynamicInvokeItem.PublishResult result = ((PublishDynamicInvokeItem) resultObject).getOutput();
					if (result != null) {
						if (mIDynamicResult != null) {
							mIDynamicResult.onDynamicResult(result.status, result.msg);
						}
					} else {
						if (mIDynamicResult != null) {
							mIDynamicResult.onDynamicResult(-1, "");
						}
					}
				} else {
					if (mIDynamicResult != null) {
						mIDynamicResult.onDynamicResult(-1, failReason);
					}
				}
			}
		});
	}

	/**
	 * Deletes reply-history entries; reply_id is passed to the invoke item as the same string.
	 */
	public void deleteDynamicReplyHistory(String reply_id, final IDeleteDynamicReplyHistoryListener mIDeleteDynamicReplyHistoryListener) {
		DelRelationListInvokeItem mDelRelationListInvokeItem = new DelRelationListInvokeItem(reply_id);
		HttpRequestHandle.onBaseRequest(mDelRelationListInvokeItem, 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject != null) {
					HttpInvokeResult result = ((DelRelationListInvokeItem) resultObject).getOutput();
					if (result != null) {
						mIDeleteDynamicReplyHistoryListener.onDeleteDynamicReplyHisResult(result.status, result.msg);
					} else {
						mIDeleteDynamicReplyHistoryListener.onDeleteDynamicReplyHisResult(-1, failReason);
					}
				} else {
					if (mIDeleteDynamicReplyHistoryListener != null) {
						mIDeleteDynamicReplyHistoryListener.onDeleteDynamicReplyHisResult(-1, failReason);
					}
				}
			}
		});
	}

	/**
	 * Callback for deleteDynamicReplyHistory, given the server status and message, or -1 and
	 * failReason.
	 */
	public interface IDeleteDynamicReplyHistoryListener {
		public void onDeleteDynamicReplyHisResult(int status, String msg);
	}

}
