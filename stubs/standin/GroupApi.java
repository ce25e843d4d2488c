/*
 * Part of the stand-in for the app's HTTP API: group chats (Chat/Chat/*: create, members added,
 * removed and listed, my groups, search, name, my name in the group, introduction, avatar, whether
 * members may bring in others, new manager, quit, dissolve, join, apply and approve) and funds
 * groups (Chat/SpecialChat/*: create, invite, accept an invitation by paying the join fee into
 * the group fund through WalletApi, join amount, new manager), answered as the app's group
 * request classes read them. What changes a group is told to its members as the IM stand-in's
 * group notices (content types 19 joined, 20 left, 21 renamed, 22 introduction, 25 application,
 * 27 dissolved), an invitation as a one-to-one message (23). Refusals the app tells apart: 1400
 * for a dissolved group, 1412 for a customer already in the group.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import standin.ApiServer.Refusal;
import standin.Store.Customer;
import standin.Store.Group;

class GroupApi {
	private static final int MAX_MEMBERS = 500;

	/** An application to join a group, which its manager approves. */
	private static class Application {
		Group group;
		Customer applicant;
	}

	private final ApiServer mApi;
	private final Store mStore;
	private final WalletApi mWallet;
	private final Map<Integer, Application> mApplications = new HashMap<Integer, Application>();

	private GroupApi(ApiServer api, WalletApi wallet) {
		mApi = api;
		mStore = api.store;
		mWallet = wallet;
	}

	static void register(ApiServer api, WalletApi wallet) {
		new GroupApi(api, wallet).register();
	}

	/** A customer's endpoint; calls run one at a time. */
	private void on(String path, ApiServer.Endpoint endpoint) {
		mApi.customer(path, call -> {
			synchronized (this) {
				return endpoint.answer(call);
			}
		});
	}

	private void register() {
		on("Chat/Chat/createChat", call -> {
			List<Customer> others = customers(call);
			Group group = create(call, 1);
			for (Customer other : others) {
				group.members.add(other.id);
			}
			notice(group, group.members, call.customer, 19, nickname(call.customer) + " invited " + names(others)
					+ " to the group", members(group, group.members));
			return created(group);
		});
		on("Chat/SpecialChat/createChat", call -> {
			List<Customer> invited = customers(call);
			BigDecimal amount = WalletApi.money(call.param("amount"));
			Group group = create(call, 3);
			group.amount = amount;
			invite(group, call.customer, invited);
			return created(group);
		});
		on("Chat/Chat/addChatCusts", call -> {
			Group group = member(call);
			if (group.chatType == 3) {
				throw new Refusal(1, "a funds group takes members by invitation");
			}
			if (!group.open && group.creator != call.customer.id) {
				throw new Refusal(1, "only the group's manager may bring in members");
			}
			List<Customer> added = newMembers(group, customers(call));
			join(group, call.customer, added, nickname(call.customer) + " invited " + names(added) + " to the group");
			return null;
		});
		on("Chat/SpecialChat/inviteChatCusts", call -> {
			Group group = manager(call);
			if (group.chatType != 3) {
				throw new Refusal(1, "not a funds group");
			}
			invite(group, call.customer, newMembers(group, customers(call)));
			call.msg = "invited";
			return null;
		});
		on("Chat/SpecialChat/acceptInvite", call -> {
			Group group = group(call);
			if (group.members.contains(call.customer.id)) {
				throw new Refusal(1412, "you are in this group already");
			}
			if (!"1".equals(call.param("accept"))) {
				return null;
			}
			mWallet.payShare(call.customer, call.param("contributid"), call.param("paypassword"), group);
			join(group, call.customer, list(call.customer), nickname(call.customer) + " joined the group");
			return null;
		});
		on("Chat/SpecialChat/setChatAmount", call -> {
			Group group = manager(call);
			if (group.chatType != 3) {
				throw new Refusal(1, "not a funds group");
			}
			group.amount = WalletApi.money(call.param("amount"));
			return null;
		});
		on("Chat/Chat/delChatCusts", call -> {
			Group group = manager(call);
			List<Customer> removed = customers(call);
			for (Customer customer : removed) {
				if (customer == call.customer || !group.members.contains(customer.id)) {
					throw new Refusal(1, "remove members other than yourself");
				}
			}
			leave(group, call.customer, removed, nickname(call.customer) + " removed " + names(removed) + " from the group");
			call.msg = "removed";
			return null;
		});
		on("Chat/Chat/quitChat", call -> {
			Group group = member(call);
			if (group.creator == call.customer.id) {
				throw new Refusal(1, "hand the group to another member first");
			}
			leave(group, call.customer, list(call.customer), nickname(call.customer) + " left the group");
			return null;
		});
		on("Chat/Chat/deleteChat", call -> {
			Group group = manager(call);
			notice(group, group.members, call.customer, 27, nickname(call.customer) + " dissolved the group", null);
			group.dissolved = true;
			group.members.clear();
			call.msg = "the group is dissolved";
			return null;
		});
		ApiServer.Endpoint newManager = call -> {
			Group group = manager(call);
			Customer next = mStore.customers.get(id(call.param("custid")));
			if (next == null || next == call.customer || !group.members.contains(next.id)) {
				throw new Refusal(1, "choose another member of the group");
			}
			group.creator = next.id;
			call.msg = nickname(next) + " manages the group now";
			return null;
		};
		on("Chat/Chat/setChatCreator", newManager);
		on("Chat/SpecialChat/setChatCreator", newManager);
		on("Chat/Chat/setChatName", call -> {
			Group group = manager(call);
			group.name = text(call, "chatname", "enter the group's name");
			notice(group, group.members, call.customer, 21, nickname(call.customer) + " renamed the group " + group.name, null);
			return null;
		});
		on("Chat/Chat/setNickname", call -> {
			Group group = member(call);
			group.nicknames.put(call.customer.id, text(call, "nickname", "enter your name in the group"));
			return null;
		});
		on("Chat/Chat/setChatIntroduce", call -> {
			Group group = manager(call);
			group.introduce = text(call, "introduce", "enter the introduction");
			JsonObject notice = notice(group, call.customer, 22, group.introduce);
			notice.addProperty("introduce", group.introduce);
			send(group.members, call.customer, notice);
			return null;
		});
		on("Chat/Chat/setChatOpen", call -> {
			manager(call).open = "1".equals(call.param("isopen"));
			return null;
		});
		on("Chat/Chat/setAvatar", call -> {
			Group group = manager(call);
			mStore.avatars.put("2:" + group.id, FileApi.save(mStore, call).id);
			call.msg = "avatar changed";
			return null;
		});
		on("Chat/Chat/getChatList", call -> {
			JsonArray data = new JsonArray();
			for (long id : new TreeSet<Long>(mStore.groups.keySet())) {
				Group group = mStore.groups.get(id);
				if (group.members.contains(call.customer.id)) {
					data.add(chat(group, call.customer));
				}
			}
			return data;
		});
		on("Chat/Chat/searchChat", call -> {
			String key = call.param("searchKey").trim().toLowerCase(Locale.ROOT);
			if (key.isEmpty()) {
				throw new Refusal(1, "enter a group's number or name");
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (long id : new TreeSet<Long>(mStore.groups.keySet())) {
				Group group = mStore.groups.get(id);
				if (!group.dissolved && (key.equals(id + "") || group.name.toLowerCase(Locale.ROOT).contains(key))) {
					found.add(chat(group, call.customer));
				}
			}
			int size = Math.max(1, (int) id(call.param("pageSize")));
			int from = (int) Math.max(0, (id(call.param("pageIndex")) - 1) * size);
			JsonArray data = new JsonArray();
			for (int i = from; i < found.size() && i < from + size; i++) {
				data.add(found.get(i));
			}
			return data;
		});
		on("Chat/Chat/getChatInfo", call -> {
			Group group = group(call);
			JsonObject data = new JsonObject();
			data.add("chat", chat(group, call.customer));
			data.add("custs", members(group, group.members));
			JsonArray left = new JsonArray();
			for (long id : group.left) {
				left.add(id);
			}
			data.add("delcusts", left);
			return data;
		});
		on("Chat/Chat/getChatCusts", call -> {
			Group group = member(call);
			return members(group, group.members);
		});
		on("Chat/Chat/checkInChat", call -> {
			if (group(call).members.contains(call.customer.id)) {
				throw new Refusal(1412, "you are in this group already");
			}
			return null;
		});
		on("Chat/Chat/joinChat", call -> {
			Group group = outsider(call);
			if (group.chatType == 3) {
				throw new Refusal(1, "a funds group takes members by invitation");
			}
			if (!group.open) {
				throw new Refusal(1, "this group takes members by application");
			}
			join(group, call.customer, list(call.customer), nickname(call.customer) + " joined the group");
			call.msg = "joined";
			return null;
		});
		on("Chat/Chat/applyJoinChat", call -> {
			Group group = outsider(call);
			if (group.chatType == 3) {
				throw new Refusal(1, "a funds group takes members by invitation");
			}
			Application application = new Application();
			application.group = group;
			application.applicant = call.customer;
			int noticeId = (int) mStore.nextId();
			mApplications.put(noticeId, application);
			JsonObject notice = notice(group, call.customer, 25, nickname(call.customer) + " asks to join " + group.name);
			notice.addProperty("notice_id", noticeId);
			send(list(group.creator), call.customer, notice);
			call.msg = "application sent";
			return null;
		});
		on("Chat/Chat/acceptJoinChat", call -> {
			Application application = mApplications.get((int) id(call.param("noticeid")));
			if (application == null || application.group.creator != call.customer.id || application.group.dissolved) {
				throw new Refusal(1, "no such application");
			}
			mApplications.remove((int) id(call.param("noticeid")));
			if ("1".equals(call.param("accept")) && !application.group.members.contains(application.applicant.id)) {
				join(application.group, call.customer, list(application.applicant),
						nickname(call.customer) + " let " + nickname(application.applicant) + " in");
			}
			call.msg = "accepted";
			return null;
		});
	}

	/** A new group of the caller, named as the call asks. */
	private Group create(ApiServer.Call call, int chatType) throws Refusal {
		Group group = mStore.newGroup(text(call, "chatname", "enter the group's name"), call.customer);
		group.chatType = chatType;
		return group;
	}

	private static JsonObject created(Group group) {
		JsonObject data = new JsonObject();
		data.addProperty("chatid", group.id + "");
		data.addProperty("chatname", group.name);
		data.addProperty("custnum", group.members.size());
		data.addProperty("maxcustnum", MAX_MEMBERS);
		return data;
	}

	/** Adds customers to the group and tells its members. */
	private void join(Group group, Customer by, List<Customer> customers, String content) throws Refusal {
		if (group.members.size() + customers.size() > MAX_MEMBERS) {
			throw new Refusal(1, "the group is full");
		}
		List<Long> ids = new ArrayList<Long>();
		for (Customer customer : customers) {
			group.members.add(customer.id);
			group.left.remove(customer.id);
			ids.add(customer.id);
		}
		notice(group, group.members, by, 19, content, members(group, ids));
	}

	/** Takes customers out of the group, telling its members and them. */
	private void leave(Group group, Customer by, List<Customer> customers, String content) {
		Set<Long> told = new LinkedHashSet<Long>(group.members);
		JsonArray ids = new JsonArray();
		for (Customer customer : customers) {
			group.members.remove(customer.id);
			group.nicknames.remove(customer.id);
			group.left.add(customer.id);
			ids.add(customer.id);
		}
		notice(group, told, by, 20, content, ids);
	}

	/**
	 * Invites customers to a funds group: each is asked for the join fee (a request of the group
	 * fund) and told with an invitation message from the inviter.
	 */
	private void invite(Group group, Customer by, List<Customer> customers) {
		for (Customer customer : customers) {
			int contributid = mWallet.ask(group, group.amount, list(customer.id));
			JsonObject invitation = new JsonObject();
			invitation.addProperty("type", 23);
			invitation.addProperty("chatid", group.id + "");
			invitation.addProperty("contributid", contributid + "");
			invitation.addProperty("content", nickname(by) + " invites you to join " + group.name + " for "
					+ group.amount.toPlainString());
			invitation.addProperty("from_cust_id", by.id);
			invitation.addProperty("from_cust_name", nickname(by));
			mApi.im.deliver((byte) 1, 0, by.id, customer.id, mStore.nextId(), invitation.toString());
		}
	}

	/** A group notice of type, with data when given, sent to each of to but by. */
	private void notice(Group group, Iterable<Long> to, Customer by, int type, String content, JsonElement data) {
		JsonObject notice = notice(group, by, type, content);
		if (data != null) {
			notice.add("data", data);
		}
		send(to, by, notice);
	}

	/** A group notice as GroupMsgManage reads one. */
	private static JsonObject notice(Group group, Customer by, int type, String content) {
		JsonObject notice = new JsonObject();
		notice.addProperty("type", type);
		notice.addProperty("session_id", group.id);
		notice.addProperty("name", group.name);
		notice.addProperty("count", group.members.size());
		notice.addProperty("max_count", MAX_MEMBERS);
		notice.addProperty("organization_type_id", group.chatType);
		notice.addProperty("from_cust_id", by.id);
		notice.addProperty("from_cust_name", nickname(by));
		notice.addProperty("content", content);
		return notice;
	}

	/**
	 * Sends a notice to each of to but by. Its chat is the content's session_id, the frame's
	 * chat_id 0: what comes while offline is then handed to the app's notice handling, not
	 * filed away as the group's talk.
	 */
	private void send(Iterable<Long> to, Customer by, JsonObject notice) {
		long msgNo = mStore.nextId();
		for (long member : toList(to)) {
			if (member != by.id) {
				mApi.im.deliver((byte) 2, 0, by.id, member, msgNo, notice.toString());
			}
		}
	}

	/** The group as the app's group serializers read it, for customer. */
	private JsonObject chat(Group group, Customer customer) {
		JsonObject chat = new JsonObject();
		chat.addProperty("chatid", group.id + "");
		chat.addProperty("chatname", group.name);
		chat.addProperty("chattype", group.chatType);
		chat.addProperty("custnum", group.members.size());
		chat.addProperty("maxcustnum", MAX_MEMBERS);
		chat.addProperty("custid", group.creator + "");
		chat.addProperty("custname", nickname(mStore.customers.get(group.creator)));
		chat.addProperty("introduce", group.introduce);
		chat.addProperty("nickname", group.nicknames.getOrDefault(customer.id, ""));
		chat.addProperty("joinstatus", group.members.contains(customer.id) ? 1 : 0);
		chat.addProperty("isopen", group.open ? 1 : 0);
		if (group.amount != null) {
			chat.addProperty("amount", group.amount.toPlainString());
		}
		return chat;
	}

	/** The members with ids, each with the name they have in the group. */
	private JsonArray members(Group group, Iterable<Long> ids) {
		JsonArray list = new JsonArray();
		for (long id : new TreeSet<Long>(toList(ids))) {
			JsonObject member = new JsonObject();
			member.addProperty("custid", id + "");
			member.addProperty("nickname", group.nicknames.getOrDefault(id, nickname(mStore.customers.get(id))));
			list.add(member);
		}
		return list;
	}

	/** The group the call names; a dissolved one is refused with 1400. */
	private Group group(ApiServer.Call call) throws Refusal {
		Group group = mStore.groups.get(id(call.param("chatid")));
		if (group == null) {
			throw new Refusal(1, "no such group");
		}
		if (group.dissolved) {
			throw new Refusal(1400, "this group was dissolved");
		}
		return group;
	}

	private Group member(ApiServer.Call call) throws Refusal {
		Group group = group(call);
		if (!group.members.contains(call.customer.id)) {
			throw new Refusal(1, "you are not in this group");
		}
		return group;
	}

	private Group manager(ApiServer.Call call) throws Refusal {
		Group group = member(call);
		if (group.creator != call.customer.id) {
			throw new Refusal(1, "only the group's manager may do this");
		}
		return group;
	}

	/** The group, refused with 1412 when the caller is in it already. */
	private Group outsider(ApiServer.Call call) throws Refusal {
		Group group = group(call);
		if (group.members.contains(call.customer.id)) {
			throw new Refusal(1412, "you are in this group already");
		}
		return group;
	}

	/** The customers of the call's comma-separated custids, the caller left out. */
	private List<Customer> customers(ApiServer.Call call) throws Refusal {
		List<Customer> customers = new ArrayList<Customer>();
		for (String id : call.param("custids").split(",")) {
			Customer customer = mStore.customers.get(id(id));
			if (customer == null) {
				throw new Refusal(1, "choose the members");
			}
			if (customer != call.customer && !customers.contains(customer)) {
				customers.add(customer);
			}
		}
		if (customers.isEmpty()) {
			throw new Refusal(1, "choose the members");
		}
		return customers;
	}

	/** Those of customers not in the group yet, refused when none is left. */
	private static List<Customer> newMembers(Group group, List<Customer> customers) throws Refusal {
		customers.removeIf(customer -> group.members.contains(customer.id));
		if (customers.isEmpty()) {
			throw new Refusal(1, "they are in the group already");
		}
		return customers;
	}

	/** The call's text parameter, refused with msg when it is empty. */
	private static String text(ApiServer.Call call, String name, String msg) throws Refusal {
		String text = call.param(name).trim();
		if (text.isEmpty()) {
			throw new Refusal(1, msg);
		}
		return text;
	}

	private static long id(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SafeVarargs
	private static <T> List<T> list(T... items) {
		List<T> list = new ArrayList<T>();
		for (T item : items) {
			list.add(item);
		}
		return list;
	}

	private static List<Long> toList(Iterable<Long> ids) {
		List<Long> list = new ArrayList<Long>();
		for (long id : ids) {
			list.add(id);
		}
		return list;
	}

	private static String names(List<Customer> customers) {
		StringBuilder names = new StringBuilder();
		for (Customer customer : customers) {
			names.append(names.length() == 0 ? "" : ", ").append(nickname(customer));
		}
		return names.toString();
	}

	private static String nickname(Customer customer) {
		return customer == null || !customer.profile.has("nickname") ? "" : customer.profile.get("nickname").getAsString();
	}
}
