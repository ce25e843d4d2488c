/*
 * One row of the msg table held in memory and passed between Android components through a Parcel.
 * writeToParcel and CREATOR.createFromParcel list the same fields in the same order with matching
 * read and write types. A new field has to go into both at the same position, or every later value
 * is misread. The no-argument constructor stamps msg_no and insert_time in milliseconds and
 * msg_time in seconds, and creates an empty SessionModel. The three-argument constructor instead
 * derives msg_no from the ids and leaves sessionModel null.
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.utilities.DateUtils;

/***
 * 数据表msg表
 */
public class QyxMsg implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<QyxMsg> CREATOR = new Creator<QyxMsg>() {

		@Override
		public QyxMsg[] newArray(int size) {
			return null;
		}

		@Override
		public QyxMsg createFromParcel(Parcel source) {
			// The no-argument constructor runs first, and its timestamps and SessionModel are then
			// overwritten by the values from the parcel.
			QyxMsg msg = new QyxMsg();
			msg._id = source.readLong();
			msg.msg_no = source.readString();
			msg.msg_type = source.readString();
			msg.msg_id = source.readString();
			msg.msg_time = source.readLong();
			msg.msg_expire_time = source.readString();
			msg.from_cust_id = source.readLong();
			msg.from_cust_name = source.readString();
			msg.to_cust_name = source.readString();
			msg.to_cust_id = source.readLong();
			msg.content = source.readString();
			msg.msg_content_type = source.readInt();
			msg.send_status = source.readString();
			msg.have_read = source.readInt();
			msg.insert_time = source.readString();
			msg.status_code = source.readString();
			msg.content_json = source.readString();
			// This may be null when BaseContentModel's creator cannot rebuild the content. Both
			// nested objects are resolved with this class's loader.
			msg.baseContentModel = source.readParcelable(QyxMsg.class.getClassLoader());
			msg.sessionModel = source.readParcelable(QyxMsg.class.getClassLoader());
			return msg;
		}
	};

	/**
	 * The SessionModel is created here so that callers can fill in session data straight away.
	 */
	public QyxMsg() {
		sessionModel = new SessionModel();
		msg_no = DateUtils.getCurrentMills() + "";
		insert_time = DateUtils.getCurrentMills() + "";
		msg_time = DateUtils.getCurrentSeconds();
	}

	/**
	 * 唯一识别号
	 * 
	 * @param from_cust_id
	 * @param to_cust_id
	 * @param chat_id
	 */
	public QyxMsg(String from_cust_id, String to_cust_id, String chat_id) {
		// insert_time and msg_time come from separate clock reads, so they can differ by a tick.
		insert_time = DateUtils.getCurrentMills() + "";
		msg_time = DateUtils.getCurrentSeconds();
		// Hashes a string such as "12:34:7:<millis>" for sender 12, receiver 34 and chat 7, so the
		// same three ids give a different msg_no in each millisecond.
		msg_no = QuaviViaKeyUtilis.get_sign64(from_cust_id + ":" + to_cust_id + ":" + chat_id + ":" + DateUtils.getCurrentMills());
	}

	/**
	 * Computes the same kind of key as the three-argument constructor without changing msg_no, and
	 * calls in different milliseconds return different keys.
	 */
	public String getMsgNo(String from_cust_id, String to_cust_id, String chat_id) {
		return QuaviViaKeyUtilis.get_sign64(from_cust_id + ":" + to_cust_id + ":" + chat_id + ":" + DateUtils.getCurrentMills());
	}

	/**
	 * This order is the contract with createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeString(msg_no);
		dest.writeString(msg_type);
		dest.writeString(msg_id);
		dest.writeLong(msg_time);
		dest.writeString(msg_expire_time);
		dest.writeLong(from_cust_id);
		dest.writeString(from_cust_name);
		dest.writeString(to_cust_name);
		dest.writeLong(to_cust_id);
		dest.writeString(content);
		dest.writeInt(msg_content_type);
		dest.writeString(send_status);
		dest.writeInt(have_read);
		dest.writeString(insert_time);
		dest.writeString(status_code);
		dest.writeString(content_json);
		// A null model is written as a null marker, and readParcelable then returns null for it.
		dest.writeParcelable(baseContentModel, flags);
		dest.writeParcelable(sessionModel, flags);
	}

	/** 自增数据库id */
	public long _id = 0;
	/** 消息唯一识别号 */
	public String msg_no = "";
	/** 消息类型 */
	public String msg_type = "";
	/** 消息id */
	public String msg_id = "";
	/** 消息发送时间戳，秒 */
	public long msg_time = 0;
	/** 消息过期时间 */
	public String msg_expire_time = "";
	/** 消息来源 */
	public long from_cust_id = 0;
	/** 消息来源用户名 */
	public String from_cust_name = "";
	/** 消息目标用户名 */
	public String to_cust_name = "";
	/** 消息目标 */
	public long to_cust_id = 0;
	/** 消息体 */
	public String content = "";
	/** 消息格式类型 */
	public int msg_content_type = 0;
	/** 消息发送状态 */
	public String send_status = "";
	/** 0：未读， 1：已读 */
	public int have_read = 0;
	/** 入库时间 */
	public String insert_time = "";
	/** 消息错误码 */
	public String status_code = "";
	/** 消息内容JSON */
	public String content_json = "";
	/** 基础信息处理 */
	public BaseContentModel baseContentModel;
	/** 会话信息 */
	public SessionModel sessionModel;

}
