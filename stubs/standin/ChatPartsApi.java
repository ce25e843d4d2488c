/*
 * Part of the stand-in for the app's HTTP API: Chat/Chat/revokeMsg (the app's RevokeMsgInvokeItem).
 * The sender of a talk message that the IM stand-in handed on takes it back within two minutes,
 * naming the recipient (custid) of a one-to-one chat or the chat (chatid) of a group; the other
 * side is told with a revoke message (content type 7 naming the msgno and who revoked it), which
 * the app deletes the message for. Uploads (Chat/Chat/sendFile) are FileApi's.
 */
package standin;

import com.google.gson.JsonObject;

import standin.ApiServer.Refusal;

class ChatPartsApi {

	static void register(final ApiServer api) {
		api.customer("Chat/Chat/revokeMsg", call -> {
			Store.Talk talk = api.store.talks.get(call.param("msgno"));
			boolean named = talk != null && (talk.chatType == 1 ? call.param("custid").equals(talk.to + "")
					: call.param("chatid").equals(talk.chatId + ""));
			if (!named) {
				throw new Refusal(1, "no such message");
			}
			if (talk.from != call.customer.id) {
				throw new Refusal(1, "only the sender may revoke a message");
			}
			if (System.currentTimeMillis() / 1000 - talk.time >= 2 * 60) {
				throw new Refusal(1, "a message older than two minutes can't be revoked");
			}
			api.store.talks.remove(call.param("msgno"));
			JsonObject content = new JsonObject();
			content.addProperty("type", 7);
			content.addProperty("msgno", call.param("msgno"));
			content.addProperty("from_cust_id", talk.from + "");
			api.im.deliver(talk.chatType, talk.chatId, talk.from, talk.to, api.store.nextId(), content.toString());
			return null;
		});
	}
}
