/*
 * Wraps an ISendMessageListener so that it can travel in a Parcel as a generic value. The listener
 * is written with Parcel.writeValue and cast back after readValue.
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalor.android.callback.socket.ISendMessageListener;

/**
 * @Description 消息发送回调
 */
public class SendMsgCallBack implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue works only when the listener's runtime type is one that Parcel can marshal,
		// such as Parcelable or Serializable; otherwise it throws a RuntimeException.
		dest.writeValue(iSendMessageListener);
	}

	public static final Creator<SendMsgCallBack> CREATOR = new Creator<SendMsgCallBack>() {

		@Override
		public SendMsgCallBack[] newArray(int size) {
			return null;
		}

		@Override
		public SendMsgCallBack createFromParcel(Parcel source) {
			SendMsgCallBack sendMsgCallBack = new SendMsgCallBack();
			// The cast fails if the value read back is not an ISendMessageListener.
			sendMsgCallBack.iSendMessageListener = (ISendMessageListener) source.readValue(SendMsgCallBack.class.getClassLoader());
			return sendMsgCallBack;
		}
	};

	/** 发送消息回调 */
	public ISendMessageListener iSendMessageListener;

}
