/*
 * Base content of a chat message: original sender and receiver names, a type code from
 * MsgContentType, the content string, an attachment, and two check flags. It crosses a Parcel as
 * one Gson JSON string. Reading it back does not build this class directly. The parsed JSON and
 * its "type" value go to the application's MessageUtils, which returns the model to use. Writing
 * and reading must therefore stay symmetric: exactly one string, with the type under the key
 * "type".
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.message.MessageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 内容基类
 */
public class BaseContentModel implements Parcelable {

	/**
	 * 消息原始发送人
	 */
	private String fromCustName;

	/**
	 * 消息原始接收人
	 */
	private String toCustName;

	/**
	 * 业务数据类型
	 * 
	 * @see com.pelvalor.android.message.type.MsgContentType
	 */
	private int type;

	/**
	 * 业务数据
	 */
	private String content;

	/**
	 * 增值内容，用于接口扩展
	 */
	private BaseAttachmentModel attachmentModel;

	/**
	 * Both check flags start as true, so a sender has to clear one explicitly to turn that check
	 * off.
	 */
	private boolean isCheckFriendRelation = true;

	private boolean isCheckForceSendMsg = true;

	public String getFromCustName() {
		return fromCustName;
	}

	public void setFromCustName(String fromCustName) {
		this.fromCustName = fromCustName;
	}

	public String getToCustName() {
		return toCustName;
	}

	public void setToCustName(String toCustName) {
		this.toCustName = toCustName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isCheckFriendRelation() {
		return isCheckFriendRelation;
	}

	public void setCheckFriendRelation(boolean isCheckFriendRelation) {
		this.isCheckFriendRelation = isCheckFriendRelation;
	}

	public boolean isCheckForceSendMsg() {
		return isCheckForceSendMsg;
	}

	public void setCheckForceSendMsg(boolean isCheckForceSendMsg) {
		this.isCheckForceSendMsg = isCheckForceSendMsg;
	}

	public BaseAttachmentModel getAttachmentModel() {
		return attachmentModel;
	}

	public void setAttachmentModel(BaseAttachmentModel attachmentModel) {
		this.attachmentModel = attachmentModel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Gson serializes the runtime object, so fields of a subclass are included as well. The field
	 * named type ends up under the "type" key that createFromParcel looks for. The flags argument
	 * is not used.
	 */
	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		Gson gson = new Gson();
		String content = gson.toJson(this);
		arg0.writeString(content);
	}

	public static final Creator<BaseContentModel> CREATOR = new Creator<BaseContentModel>() {

		@Override
		public BaseContentModel createFromParcel(Parcel source) {
			BaseContentModel baseContentModel = null;
			// The string is read before any check, so the parcel is always advanced by one value,
			// even when null is returned. QyxMsg depends on this when it reads sessionModel next.
			String content = source.readString();
			// If the application has no MessageUtils yet, the JSON is dropped and no model is
			// built.
			MessageUtils messageUtils = QuaviViaApplication.getInstance().getMessageUtils();
			if (content != null && messageUtils != null) {
				try {
					JSONObject json = new JSONObject(content);
					// A payload without a "type" key yields null instead of a model.
					if (json != null && json.has("type")) {
						baseContentModel = messageUtils.getLocalMsgContentModel(json.optInt("type"), json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// This is null for a missing string, a missing MessageUtils, malformed JSON or an
			// absent type, and QyxMsg stores that null as it is.
			return baseContentModel;
		}

		@Override
		public BaseContentModel[] newArray(int size) {
			return new BaseContentModel[size];
		}
	};
}
