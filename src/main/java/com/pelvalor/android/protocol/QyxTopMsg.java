/*
 * One entry of the message-list cache: the latest message of a conversation, with its count,
 * sender, chat name and session. A Parcel carries only the 13 fields written in writeToParcel, in
 * a fixed order that createFromParcel repeats. is_at, is_top and sessionModel are not written.
 * After a round trip, is_at and is_top are 0, and sessionModel is the empty one made by the
 * constructor.
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalor.android.utilities.DateUtils;

/**
 * 消息缓存表,消息列表展示，消息对象
 */
public class QyxTopMsg implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Keep this order identical to createFromParcel, and add any new field to both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msg_no);
		dest.writeString(msg_type);
		dest.writeString(msg_id);
		dest.writeLong(msg_time);
		dest.writeLong(from_cust_id);
		dest.writeString(content);
		dest.writeString(content_json);
		dest.writeInt(msg_count);
		dest.writeInt(msg_content_type);
		dest.writeString(from_cust_name);
		dest.writeString(chat_name);
		dest.writeInt(is_editor);
		dest.writeInt(_id);
	}

	public static final Creator<QyxTopMsg> CREATOR = new Creator<QyxTopMsg>() {

		@Override
		public QyxTopMsg[] newArray(int size) {
			return null;
		}

		@Override
		public QyxTopMsg createFromParcel(Parcel source) {
			// The constructor supplies a new msg_no and msg_time, which are overwritten, and an
			// empty SessionModel, which is kept because the parcel carries no session.
			QyxTopMsg topMsg = new QyxTopMsg();
			topMsg.msg_no = source.readString();
			topMsg.msg_type = source.readString();
			topMsg.msg_id = source.readString();
			topMsg.msg_time = source.readLong();
			topMsg.from_cust_id = source.readLong();
			topMsg.content = source.readString();
			topMsg.content_json = source.readString();
			topMsg.msg_count = source.readInt();
			topMsg.msg_content_type = source.readInt();
			topMsg.from_cust_name = source.readString();
			topMsg.chat_name = source.readString();
			topMsg.is_editor = source.readInt();
			topMsg._id = source.readInt();
			return topMsg;
		}
	};

	/**
	 * msg_no is the current time in milliseconds as a string, while msg_time is in seconds.
	 */
	public QyxTopMsg() {
		msg_no = DateUtils.getCurrentMills() + "";
		msg_time = DateUtils.getCurrentSeconds();
	}

	/** 唯一识别码 */
	public String msg_no = "";
	/** 消息id */
	public String msg_id = "";
	/** 消息类型 */
	public String msg_type = "";
	/** 消息时间 */
	public long msg_time = 0;
	/** 消息来源 */
	public long from_cust_id = 0;
	/** 消息文本信息 */
	public String content = "";
	/** 消息各类属性信息 */
	public String content_json = "";
	/** 消息数量 */
	public int msg_count = 0;
	/** 消息类型 */
	public int msg_content_type = 0;
	/** 消息来源用户名 */
	public String from_cust_name = "";
	/** 编辑状态：0为未编辑，1为编辑 */
	public int is_editor = 0;
	/** 标记 会话中是否含有@ 0无 1有 */
	public int is_at = 0;
	/** 会话置顶：0为未置顶，1为置顶 */
	public int is_top = 0;
	/** 会话名称 */
	public String chat_name = "";
	/** 数据库id */
	public int _id;
	/** 会话信息 */
	public SessionModel sessionModel = new SessionModel();

	/**
	 * The session type, id and operation type are read from sessionModel, so this throws a
	 * NullPointerException if sessionModel has been set to null.
	 */
	@Override
	public String toString() {
		return "[msg_no=" + msg_no + ",msg_type=" + msg_type + ",msg_id=" + msg_id + ",chat_type=" + sessionModel.getSessionType() + ",msg_time=" + msg_time + ",from_cust_id=" + from_cust_id
				+ ",chat_id=" + sessionModel.getSessionId() + ",from_cust_name=" + from_cust_name + ",chat_name = " + chat_name + ",content=" + content + ",content_json=" + content_json + ",msg_count="
				+ msg_count + ",msg_content_type=" + msg_content_type + ",operation_type=" + sessionModel.getOperationType() + ",_id=" + _id + "]";
	}
}
