/*
 * Sends a chat message through the application object and uploads the message's local attachment
 * file when the send asks for it. sendMsg wraps two caller callbacks in a SendMsgCallBack
 * listener, which either reports an attachment as already uploaded or starts an upload.
 * uploadAttach reads the file, uploads it, and writes the returned hash and id back onto the same
 * AttachModel before it reports the result. An empty hash or id counts as a failure and also
 * triggers the upload-failure callback with the message number.
 */
package com.syrenex.xuyuanchi.activity.chat;

import android.text.TextUtils;

import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.callback.socket.ISendMessageListener;
import com.pelvalor.android.callback.socket.IUploadAttacResultListener;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.entities.SendFileResult;
import com.syrenex.xuyuanchi.entities.chatbean.AttachModel;
import com.syrenex.xuyuanchi.invokeitems.talk.OnAttachedListener;
import com.syrenex.xuyuanchi.invokeitems.talk.UploadMessageAttachment;

import java.io.File;
import java.io.IOException;

public class SendMsgHandle {
	
	
	/**
	 * mISendMsgCallBack may be null because it is checked before use, but uploadAttachFaild is
	 * called without a check whenever an upload comes back incomplete.
	 */
	public static void sendMsg(BaseContentModel baseContentModel,SessionModel session,final ISendMsgCallBack mISendMsgCallBack, final IUploadAttachFaild uploadAttachFaild){
		SendMsgCallBack callBack=new SendMsgCallBack();
		callBack.iSendMessageListener=new ISendMessageListener() {
			
			@Override
			public void onUploadAttachmentListener(QyxMsg qyxMsg, IUploadAttacResultListener attacResultListener) {
				// Without an attachment model the method returns without calling
				// attacResultListener, so no upload result is reported for such a message.
				if(qyxMsg==null||qyxMsg.baseContentModel==null||qyxMsg.baseContentModel.getAttachmentModel()==null){
					return;
				}
				AttachModel attachModel=(AttachModel) qyxMsg.baseContentModel.getAttachmentModel();
				// Both id and hash must be present to skip the upload; a model with only one of
				// them is uploaded again.
				if(!TextUtils.isEmpty(attachModel.getFileId())&&!TextUtils.isEmpty(attachModel.getFileHash())){
					attacResultListener.onUploadResult(true, attachModel);//已上传过了
					return;
				}
				uploadAttach(qyxMsg, attacResultListener,uploadAttachFaild);
			}
			
			@Override
			public void onSendMsgCallBack(int sendMsgResult, QyxMsg qyxMsg) {
				if(mISendMsgCallBack!=null){
					mISendMsgCallBack.onSendMsgResult(sendMsgResult, qyxMsg);
				}
			}
		};
		QYXApplication.getInstance().sendMessageByContentModel(baseContentModel,session, callBack);
	}
	
	/**
	 * 上传附件
	 */
	private static void uploadAttach(final QyxMsg qyxMsg,final IUploadAttacResultListener attacResultListener,final IUploadAttachFaild uploadAttachFaild){
		final AttachModel mAttachModel=(AttachModel) qyxMsg.baseContentModel.getAttachmentModel();
		UploadMessageAttachment(mAttachModel.getFileLocalPath(), new OnAttachedListener() {
			
			@Override
			public void onAttached(SendFileResult sendResult, boolean isFailed) {
				// The returned values are copied before the check, so after a failure the model
				// holds empty values and a later attempt uploads again.
				mAttachModel.setFileHash(sendResult.getFileHash());
				mAttachModel.setFileId(sendResult.getFileId());
				boolean is_success=true;
				if(TextUtils.isEmpty(sendResult.getFileHash())||TextUtils.isEmpty(sendResult.getFileId())){
					is_success=false;
					uploadAttachFaild.onUploadFailed(qyxMsg.msg_no);
				}
				attacResultListener.onUploadResult(is_success, mAttachModel);
			}
		});
	}
	
	/**
	 * The second upload argument is the text after the last dot, for example "/sdcard/a/photo.jpg"
	 * gives "jpg"; a path without a dot, such as "/sdcard/a/record", is split on slashes and gives
	 * "record". An empty path does nothing, and the listener is not called.
	 */
	private static void UploadMessageAttachment(String file_path,final OnAttachedListener onAttachedListener) {
		if(!TextUtils.isEmpty(file_path)){
			byte[] file_bytes=null;
			File file = new File(file_path);
			try {
				// If reading fails, the stack trace is printed and file_bytes stays null, and that
				// null is still passed to the upload.
				file_bytes= Utils.getBytesFromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String[] arrs = null;  
			try {
				arrs = file_path.split("\\.");
				if(arrs.length < 2){
					arrs=file_path.split("\\/");
				}
			} catch (Exception e) {
				arrs[0]="log";
				arrs[1]="error";
			}
			new UploadMessageAttachment(file_bytes, arrs[arrs.length - 1], QYXApplication.getAppContext(), onAttachedListener);
		}
	}
	
	/**
	 * Receives the send result code and the message that the send callback reports.
	 */
	public interface ISendMsgCallBack{
		public void onSendMsgResult(int sendMsgResult, QyxMsg qyxMsg);
	}
	
	/**
	 * Receives the msg_no of the message whose attachment upload returned an empty hash or id.
	 */
	public interface IUploadAttachFaild{
		public void onUploadFailed(String msg_no);
	}

}
