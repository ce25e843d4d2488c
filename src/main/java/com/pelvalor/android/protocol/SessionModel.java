/*
 * Carries a chat session's id, session type and operation type between Android components as a
 * Parcelable. writeToParcel writes the long id and then the two ints, and CREATOR rebuilds a
 * SessionModel by reading them back in that same order.
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会话信息: the other customer's id (type 1) or the group's id (type 2), and the operation type
 * (see com.pelvalor.android.message.type.OperationType).
 */
public class SessionModel implements Parcelable {

	private long sessionId;

	private int sessionType;

	private int operationType;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	@Override
	public int describeContents() {
		// The value is 0 because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read these fields in this exact order and with the same types, or
		// the values land in the wrong fields.
		dest.writeLong(sessionId);
		dest.writeInt(sessionType);
		dest.writeInt(operationType);
	}

	public static final Creator<SessionModel> CREATOR = new Creator<SessionModel>() {

		@Override
		public SessionModel createFromParcel(Parcel source) {
			SessionModel sessionModel = new SessionModel();
			sessionModel.sessionId = source.readLong();
			sessionModel.sessionType = source.readInt();
			sessionModel.operationType = source.readInt();
			return sessionModel;
		}

		@Override
		public SessionModel[] newArray(int size) {
			return new SessionModel[size];
		}
	};
}
