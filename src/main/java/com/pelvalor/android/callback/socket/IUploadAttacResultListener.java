/*
 * Reports whether an attachment upload succeeded, along with the resulting attachment model.
 */
package com.pelvalor.android.callback.socket;

import com.pelvalor.android.protocol.BaseAttachmentModel;

public interface IUploadAttacResultListener {
    void onUploadResult(boolean success, BaseAttachmentModel baseAttachmentModel);
}
