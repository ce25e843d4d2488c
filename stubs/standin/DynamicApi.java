/*
 * Part of the stand-in for the app's HTTP API: the dynamics (friend circle) endpoints
 * Dynamic/Dynamic/*, answered as the request classes of activity.dynamic read them. Dynamics with
 * their pictures (files uploaded through Dynamic/Dynamic/sendFile), praises and replies, each
 * customer's relation list (the replies and praises that concern them) and background picture are
 * kept here. The stand-in keeps no friendships, so the feed holds every customer's dynamics.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ApiServer.Call;
import standin.ApiServer.Refusal;
import standin.Store.Customer;
import standin.Store.StoredFile;

class DynamicApi {

	private static class Dynamic {
		long id;
		Customer author;
		String content;
		String createtime;
		final List<StoredFile> files = new ArrayList<StoredFile>();
		/** Newest praise first. */
		final List<Customer> praisers = new ArrayList<Customer>();
		final List<Reply> replies = new ArrayList<Reply>();
	}

	private static class Reply {
		long id;
		Customer from;
		/** The customer replied to, null for a reply to the dynamic. */
		Customer to;
		String content;
		String createtime;
	}

	/** A reply (reply set) or a praise (reply null) that concerns the customer whose list holds it. */
	private static class Relation {
		long id;
		Dynamic dynamic;
		Customer from;
		Reply reply;
		String createtime;
	}

	private final Store mStore;
	/** Newest first. */
	private final List<Dynamic> mDynamics = new ArrayList<Dynamic>();
	/** Each customer's relation list, newest first. */
	private final Map<Long, List<Relation>> mRelations = new HashMap<Long, List<Relation>>();
	/** Each customer's background picture. */
	private final Map<Long, StoredFile> mBackgrounds = new HashMap<Long, StoredFile>();

	private DynamicApi(Store store) {
		mStore = store;
	}

	static void register(ApiServer api) {
		DynamicApi dynamics = new DynamicApi(api.store);
		api.customer("Dynamic/Dynamic/addDynamic", dynamics::add);
		api.customer("Dynamic/Dynamic/getDynamicList", dynamics::list);
		api.customer("Dynamic/Dynamic/getDynamicByCust", dynamics::listByCustomer);
		api.customer("Dynamic/Dynamic/getDynamicDetail", dynamics::detail);
		api.customer("Dynamic/Dynamic/deleteDynamic", dynamics::delete);
		api.customer("Dynamic/Dynamic/praise", dynamics::praise);
		api.customer("Dynamic/Dynamic/addReply", dynamics::reply);
		api.customer("Dynamic/Dynamic/deleteReply", dynamics::deleteReply);
		api.customer("Dynamic/Dynamic/getRelationList", dynamics::relations);
		api.customer("Dynamic/Dynamic/delRelationList", dynamics::deleteRelation);
		api.customer("Dynamic/Dynamic/setBackground", dynamics::setBackground);
	}

	private synchronized Object add(Call call) throws Refusal {
		Dynamic dynamic = new Dynamic();
		if (!call.param("files").isEmpty()) {
			try {
				for (JsonElement file : JsonParser.parseString(call.param("files")).getAsJsonArray()) {
					dynamic.files.add(file(file.getAsJsonObject().get("fileid").getAsString(),
							file.getAsJsonObject().get("filehash").getAsString()));
				}
			} catch (RuntimeException e) {
				throw new Refusal(1, "bad files");
			}
		}
		if (call.param("content").trim().isEmpty() && dynamic.files.isEmpty()) {
			throw new Refusal(1, "write something or add a picture");
		}
		dynamic.id = mStore.nextId();
		dynamic.author = call.customer;
		dynamic.content = call.param("content");
		dynamic.createtime = now();
		mDynamics.add(0, dynamic);
		call.msg = "published";
		return null;
	}

	private synchronized Object list(Call call) throws Refusal {
		return page(call, mDynamics);
	}

	private synchronized Object listByCustomer(Call call) throws Refusal {
		Customer customer = customer(call.param("custid"));
		List<Dynamic> own = new ArrayList<Dynamic>();
		for (Dynamic dynamic : mDynamics) {
			if (dynamic.author == customer) {
				own.add(dynamic);
			}
		}
		JsonObject data = new JsonObject();
		data.add("list", page(call, own));
		StoredFile background = mBackgrounds.get(customer.id);
		if (background != null) {
			data.add("dynamicsetting", setting(background));
		}
		return data;
	}

	private synchronized Object detail(Call call) throws Refusal {
		return json(dynamic(call), call.customer);
	}

	private synchronized Object delete(Call call) throws Refusal {
		Dynamic dynamic = dynamic(call);
		if (dynamic.author != call.customer) {
			throw new Refusal(1, "only its author can delete a dynamic");
		}
		mDynamics.remove(dynamic);
		for (List<Relation> relations : mRelations.values()) {
			relations.removeIf(relation -> relation.dynamic == dynamic);
		}
		call.msg = "deleted";
		return null;
	}

	/** op 1 praises, op 0 takes the praise back. */
	private synchronized Object praise(Call call) throws Refusal {
		Dynamic dynamic = dynamic(call);
		boolean praised = dynamic.praisers.contains(call.customer);
		if ("1".equals(call.param("op"))) {
			if (praised) {
				throw new Refusal(1, "already praised");
			}
			dynamic.praisers.add(0, call.customer);
			relate(dynamic.author, dynamic, call.customer, null);
		} else if ("0".equals(call.param("op"))) {
			if (!praised) {
				throw new Refusal(1, "not praised");
			}
			dynamic.praisers.remove(call.customer);
			relations(dynamic.author).removeIf(relation -> relation.reply == null && relation.dynamic == dynamic
					&& relation.from == call.customer);
		} else {
			throw new Refusal(1, "unknown op");
		}
		return null;
	}

	/** pcustid 0 replies to the dynamic, another customer's id to that customer. */
	private synchronized Object reply(Call call) throws Refusal {
		Dynamic dynamic = dynamic(call);
		if (call.param("content").trim().isEmpty()) {
			throw new Refusal(1, "write a reply");
		}
		Reply reply = new Reply();
		reply.id = mStore.nextId();
		reply.from = call.customer;
		reply.to = "0".equals(call.param("pcustid")) ? null : customer(call.param("pcustid"));
		reply.content = call.param("content");
		reply.createtime = now();
		dynamic.replies.add(reply);
		relate(dynamic.author, dynamic, call.customer, reply);
		if (reply.to != null && reply.to != dynamic.author) {
			relate(reply.to, dynamic, call.customer, reply);
		}
		return json(reply);
	}

	private synchronized Object deleteReply(Call call) throws Refusal {
		for (Dynamic dynamic : mDynamics) {
			for (Reply reply : dynamic.replies) {
				if ((reply.id + "").equals(call.param("replyid"))) {
					if (reply.from != call.customer) {
						throw new Refusal(1, "only its author can delete a reply");
					}
					dynamic.replies.remove(reply);
					for (List<Relation> relations : mRelations.values()) {
						relations.removeIf(relation -> relation.reply == reply);
					}
					call.msg = "deleted";
					return null;
				}
			}
		}
		throw new Refusal(1, "no such reply");
	}

	private synchronized Object relations(Call call) throws Refusal {
		List<Relation> relations = relations(call.customer);
		JsonArray data = new JsonArray();
		int first = first(call);
		for (int i = first; i < relations.size() && i < first + pageSize(call); i++) {
			Relation relation = relations.get(i);
			JsonObject item = new JsonObject();
			item.addProperty("replyid", relation.id + "");
			item.addProperty("dynamicid", relation.dynamic.id + "");
			item.addProperty("custid", relation.from.id + "");
			item.addProperty("nickname", nickname(relation.from));
			// type 2 is a praise
			item.addProperty("type", relation.reply == null ? 2 : 0);
			item.addProperty("content", relation.reply == null ? "" : relation.reply.content);
			item.addProperty("pcustid", relation.reply == null || relation.reply.to == null ? 0 : relation.reply.to.id);
			item.addProperty("createtime", relation.createtime);
			item.addProperty("d_content", relation.dynamic.content);
			if (!relation.dynamic.files.isEmpty()) {
				item.add("files", fileJson(relation.dynamic.files.get(0)));
			}
			data.add(item);
		}
		return data;
	}

	/** replyid 0 clears the whole list. */
	private synchronized Object deleteRelation(Call call) throws Refusal {
		List<Relation> relations = relations(call.customer);
		if ("0".equals(call.param("replyid"))) {
			relations.clear();
		} else if (!relations.removeIf(relation -> (relation.id + "").equals(call.param("replyid")))) {
			throw new Refusal(1, "no such message");
		}
		call.msg = "deleted";
		return null;
	}

	private synchronized Object setBackground(Call call) throws Refusal {
		StoredFile background = FileApi.save(mStore, call);
		mBackgrounds.put(call.customer.id, background);
		JsonObject data = new JsonObject();
		data.add("dynamicsetting", setting(background));
		return data;
	}

	private void relate(Customer to, Dynamic dynamic, Customer from, Reply reply) {
		if (to == from) {
			return;
		}
		Relation relation = new Relation();
		relation.id = reply == null ? mStore.nextId() : reply.id;
		relation.dynamic = dynamic;
		relation.from = from;
		relation.reply = reply;
		relation.createtime = now();
		relations(to).add(0, relation);
	}

	private List<Relation> relations(Customer customer) {
		return mRelations.computeIfAbsent(customer.id, id -> new ArrayList<Relation>());
	}

	private JsonArray page(Call call, List<Dynamic> dynamics) throws Refusal {
		JsonArray data = new JsonArray();
		int first = first(call);
		for (int i = first; i < dynamics.size() && i < first + pageSize(call); i++) {
			data.add(json(dynamics.get(i), call.customer));
		}
		return data;
	}

	/** The index of the first item of the page pageIndex (from 1) asks for. */
	static int first(Call call) throws Refusal {
		try {
			int page = Integer.parseInt(call.param("pageIndex"));
			if (page >= 1) {
				return (page - 1) * pageSize(call);
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Refusal(1, "bad page");
	}

	static int pageSize(Call call) {
		try {
			return Math.max(1, Integer.parseInt(call.param("pageSize")));
		} catch (NumberFormatException e) {
			return 12;
		}
	}

	private JsonObject json(Dynamic dynamic, Customer reader) {
		JsonObject json = new JsonObject();
		json.addProperty("dynamicid", dynamic.id + "");
		json.addProperty("custid", dynamic.author.id + "");
		json.addProperty("nickname", nickname(dynamic.author));
		json.addProperty("content", dynamic.content);
		json.addProperty("createtime", dynamic.createtime);
		json.addProperty("_praise", dynamic.praisers.contains(reader) ? 1 : 0);
		JsonArray files = new JsonArray();
		for (StoredFile file : dynamic.files) {
			files.add(fileJson(file));
		}
		json.add("files", files);
		JsonArray praises = new JsonArray();
		for (Customer praiser : dynamic.praisers) {
			JsonObject praise = new JsonObject();
			praise.addProperty("custid", praiser.id + "");
			praise.addProperty("nickname", nickname(praiser));
			praises.add(praise);
		}
		json.add("praiselist", praises);
		JsonArray replies = new JsonArray();
		for (Reply reply : dynamic.replies) {
			replies.add(json(reply));
		}
		json.add("replylist", replies);
		return json;
	}

	private static JsonObject json(Reply reply) {
		JsonObject json = new JsonObject();
		json.addProperty("replyid", reply.id + "");
		json.addProperty("custid", reply.from.id + "");
		json.addProperty("nickname", nickname(reply.from));
		json.addProperty("pcustid", reply.to == null ? 0 : reply.to.id);
		json.addProperty("pnickname", reply.to == null ? "" : nickname(reply.to));
		json.addProperty("content", reply.content);
		json.addProperty("createtime", reply.createtime);
		return json;
	}

	private static JsonObject fileJson(StoredFile file) {
		JsonObject json = new JsonObject();
		json.addProperty("fileid", file.id + "");
		json.addProperty("filehash", file.hash);
		return json;
	}

	private static JsonObject setting(StoredFile background) {
		JsonObject setting = new JsonObject();
		setting.addProperty("bgfileid", background.id + "");
		setting.addProperty("bgfilehash", background.hash);
		return setting;
	}

	private Dynamic dynamic(Call call) throws Refusal {
		for (Dynamic dynamic : mDynamics) {
			if ((dynamic.id + "").equals(call.param("dynamicid"))) {
				return dynamic;
			}
		}
		throw new Refusal(1, "this dynamic was deleted");
	}

	private Customer customer(String custid) throws Refusal {
		Customer customer = null;
		try {
			customer = mStore.customers.get(Long.parseLong(custid));
		} catch (NumberFormatException e) {
			// no such customer
		}
		if (customer == null) {
			throw new Refusal(1, "no such customer");
		}
		return customer;
	}

	private StoredFile file(String fileid, String filehash) throws Refusal {
		StoredFile file = null;
		try {
			file = mStore.files.get(Long.parseLong(fileid));
		} catch (NumberFormatException e) {
			// no such file
		}
		if (file == null || !file.hash.equals(filehash)) {
			throw new Refusal(1, "no such file");
		}
		return file;
	}

	static String nickname(Customer customer) {
		return customer.profile.get("nickname").getAsString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
