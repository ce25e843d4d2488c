/*
 * Converts chat messages between org.json objects and QyxMsg. qyxMsg2Json copies four fields of a
 * message into a JSON object. serializeOffLineMsg builds a message from an offline-message JSON in
 * two passes. It first reads the outer fields, then lets the nested "content" object override the
 * session and sender/receiver values it carries. A failure while reading the nested object is
 * caught, so the outer values are kept.
 */
package com.pelvalor.android.message;

import com.pelvalor.android.protocol.QyxMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON与QyxMsg之间的转换
 *
 */
public class JsonToQyxMsg {



	/**
	 * QyxMsg转JSONObject
	 *
	 * @param mQyxMsg
	 *            QyxMsg待转电文
	 * @param jo
	 *            转换结果，为null时新建
	 * @return 写入后的JSONObject
	 */
	public static JSONObject qyxMsg2Json(QyxMsg mQyxMsg, JSONObject jo)
			throws JSONException {

		// When an existing object is passed in, the four keys are written into it, and any values
		// already stored under those keys are replaced.
		if (jo == null) {
			jo = new JSONObject();
		}
		// A null message leaves jo untouched, so the caller gets back a new empty object or its
		// own object unchanged.
		if (mQyxMsg != null) {
			jo.put("type", mQyxMsg.msg_content_type);
			jo.put("operationType", mQyxMsg.sessionModel.getOperationType());
			jo.put("from_cust_name", mQyxMsg.from_cust_name);
			jo.put("from_cust_id", mQyxMsg.from_cust_id);
		}

		return jo;
	}

	public static QyxMsg serializeOffLineMsg(JSONObject json,
			MessageUtils messageUtils) {

		QyxMsg msg = new QyxMsg();
		msg.sessionModel.setSessionType(json.optInt("chat_type"));
		msg.from_cust_id = Long.valueOf(json.optString("from_cust_id"));
		// These parses sit outside the try block. A missing key makes optString return "", and
		// Long.valueOf then throws NumberFormatException to the caller. The session id set next is
		// chat_id when chat_type is 2, and the sender id otherwise.
		msg.to_cust_id = Long.valueOf(json.optString("to_cust_id"));
		// 群聊
		if (msg.sessionModel.getSessionType() == 2)
			msg.sessionModel.setSessionId(json.optLong("chat_id"));
		else
			msg.sessionModel.setSessionId(msg.from_cust_id);
		msg.msg_time = Long.valueOf(json.optString("msg_time"));
		msg.msg_type = json.optString("msg_type");
		// content_json keeps the "content" value as text. The same value is also read as an object
		// just below.
		msg.content_json = json.optString("content");
		msg.msg_id = json.optString("msg_id");
		if (json.has("msg_no"))
			msg.msg_no = json.optString("msg_no");
		// If "content" is absent or not a JSON object, js is null. The first call on it then
		// throws NullPointerException, which the catch below swallows, so the message is left with
		// only the outer fields.
		JSONObject js = json.optJSONObject("content");
		try {
			msg.content = js.optString("content");
			msg.msg_content_type = js.optInt("type");
			if (js.has("from_cust_name"))
				msg.from_cust_name = js.optString("from_cust_name");
			msg.baseContentModel = messageUtils.getContentModel(
					msg.msg_content_type, js);
			// The nested session overrides the one derived above only when both the id and the
			// type are present.
			if (js.has("session_id") && js.has("session_type")) {
				msg.sessionModel.setSessionId(js.optLong("session_id"));
				msg.sessionModel.setSessionType(js.optInt("session_type"));
			}
			if (js.has("operationType")) {
				msg.sessionModel.setOperationType(js.optInt("operationType"));
			}
			// The ids read from the nested object take precedence over the outer string ids parsed
			// above.
			if (js.has("from_cust_id")) {
				msg.from_cust_id = js.optLong("from_cust_id");
			}
			if (js.has("to_cust_id")) {
				msg.to_cust_id = js.optLong("to_cust_id");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return msg;
	}
}
