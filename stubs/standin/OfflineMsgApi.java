/*
 * Part of the stand-in for the app's HTTP API: the talk messages that the IM stand-in kept for a
 * customer who was offline. Chat/Chat/getUnreadMsgList lists them, each as
 * JsonToQyxMsg.serializeOffLineMsg reads one, and Chat/Chat/setUnreadMsgListACK (the app's
 * OfflineMsgInvokeItem) drops those whose msg_id it names.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class OfflineMsgApi {

	static void register(final ApiServer api) {
		api.customer("Chat/Chat/getUnreadMsgList", call -> {
			JsonArray list = new JsonArray();
			for (JsonObject msg : api.store.offline(call.customer.id)) {
				list.add(msg);
			}
			return list;
		});
		api.customer("Chat/Chat/setUnreadMsgListACK", call -> {
			List<String> ids = Arrays.asList(call.param("msgids").split(","));
			api.store.offline(call.customer.id).removeIf(msg -> ids.contains(msg.get("msg_id").getAsString()));
			return null;
		});
	}
}
