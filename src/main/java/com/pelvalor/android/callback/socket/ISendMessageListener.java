/*
 * Callback for a finished message send, plus a hook that hands a message's attachment upload to an
 * implementer.
 */
package com.pelvalor.android.callback.socket;

import com.pelvalor.android.protocol.QyxMsg;

/**
 * @Description:发送消息及上传附件回调接口
 */
public interface ISendMessageListener {

	/**
	 * 消息发送完成后回调
	 */
	void onSendMsgCallBack(int errCode, QyxMsg msg);

    /**
     * The implementer uploads the attachment of msg and reports the outcome through the given
     * listener.
     */
    void onUploadAttachmentListener(QyxMsg msg, IUploadAttacResultListener listener);


}
