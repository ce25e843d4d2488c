/*
 * Part of the stand-in for the app's HTTP API: the contacts endpoints. Cust/Cust/search finds a
 * customer by phone number; Friend/Friend/addFriend keeps a request and pushes it to the other
 * customer (content type 8 with its notice id), acceptFriend makes the two friends and tells the
 * asker (type 10 with the new friend's data), deleteFriend ends a friendship and tells the other
 * (type 30), friendReport keeps a report; Cust/Friend/getFriends lists the friends. Friendships
 * and remarks are kept in the Store, where the IM stand-in and the other areas read them. What is
 * pushed comes from the system (sender 0, session 0), the customer it concerns named in the
 * content, as the app's FriendMsgManage reads it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ApiServer.Call;
import standin.ApiServer.Refusal;
import standin.Store.Customer;

class FriendApi {
	/** A friend request not yet accepted. */
	private static class Notice {
		final Customer from, to;

		Notice(Customer from, Customer to) {
			this.from = from;
			this.to = to;
		}
	}

	private final ApiServer mApi;
	private final Store mStore;
	private final Map<String, Notice> mNotices = new ConcurrentHashMap<String, Notice>();
	/** The reports made: custid, spamtype, content and the reporter. */
	final List<JsonObject> reports = new CopyOnWriteArrayList<JsonObject>();

	private FriendApi(ApiServer api) {
		mApi = api;
		mStore = api.store;
	}

	static void register(ApiServer api) {
		FriendApi friends = new FriendApi(api);
		api.customer("Cust/Cust/search", friends::search);
		api.customer("Cust/Friend/getFriends", friends::list);
		api.customer("Friend/Friend/addFriend", friends::add);
		api.customer("Friend/Friend/acceptFriend", friends::accept);
		api.customer("Friend/Friend/deleteFriend", friends::delete);
		api.customer("Friend/Friend/friendReport", friends::report);
	}

	/** shown's profile as viewer reads it: whether they are friends and viewer's remark on shown. */
	static JsonObject profile(Store store, Customer viewer, Customer shown) {
		JsonObject data = shown.profile.deepCopy();
		data.addProperty("_isfriend", store.areFriends(viewer.id, shown.id) ? 1 : 0);
		JsonObject remark = store.remarks(viewer.id).get(shown.id);
		if (remark != null) {
			data.addProperty("_nickname", remark.get("nickname").getAsString());
			data.addProperty("_phonenumber", remark.get("phonenumber").getAsString());
			data.addProperty("_memo", remark.get("memo").getAsString());
		}
		return data;
	}

	private Object search(Call call) {
		JsonArray users = new JsonArray();
		Customer found = mStore.byPhone(call.param("username").trim());
		if (found != null) {
			users.add(profile(mStore, call.customer, found));
		}
		return users;
	}

	private Object list(Call call) {
		JsonArray friends = new JsonArray();
		for (long id : mStore.friends(call.customer.id)) {
			friends.add(profile(mStore, call.customer, mStore.customers.get(id)));
		}
		return friends;
	}

	private synchronized Object add(Call call) throws Refusal {
		Customer to = other(call);
		if (to == call.customer) {
			throw new Refusal(1, "you can't add yourself");
		}
		if (mStore.areFriends(call.customer.id, to.id)) {
			throw new Refusal(1, "you are friends already");
		}
		String noticeId = null;
		for (Map.Entry<String, Notice> notice : mNotices.entrySet()) {
			if (notice.getValue().from == call.customer && notice.getValue().to == to) {
				noticeId = notice.getKey();
			}
		}
		if (noticeId == null) {
			noticeId = mStore.nextId() + "";
			mNotices.put(noticeId, new Notice(call.customer, to));
		}
		JsonObject content = push(8, call.customer);
		content.addProperty("notice_id", noticeId);
		content.addProperty("content", call.param("notes"));
		deliver(to, content);
		call.msg = "request sent";
		return null;
	}

	private synchronized Object accept(Call call) throws Refusal {
		Notice notice = mNotices.get(call.param("noticeid"));
		if (notice == null || notice.to != call.customer) {
			throw new Refusal(1, "no such request");
		}
		if (!"1".equals(call.param("accept"))) {
			throw new Refusal(1, "nothing to do");
		}
		mNotices.remove(call.param("noticeid"));
		mStore.befriend(notice.from.id, notice.to.id);
		JsonObject content = push(10, notice.to);
		content.add("data", profile(mStore, notice.from, notice.to));
		deliver(notice.from, content);
		call.msg = "accepted";
		return profile(mStore, notice.to, notice.from);
	}

	private Object delete(Call call) throws Refusal {
		Customer friend = other(call);
		if (!mStore.friends(call.customer.id).remove(friend.id)) {
			throw new Refusal(1, "not your friend");
		}
		mStore.friends(friend.id).remove(call.customer.id);
		deliver(friend, push(30, call.customer));
		call.msg = "deleted";
		return null;
	}

	private Object report(Call call) throws Refusal {
		Customer reported = other(call);
		if (!call.param("spamtype").matches("[1-6]")) {
			throw new Refusal(1, "choose what to report");
		}
		if (call.param("content").trim().isEmpty()) {
			throw new Refusal(1, "say what happened");
		}
		JsonObject report = new JsonObject();
		report.addProperty("custid", reported.id);
		report.addProperty("spamtype", call.param("spamtype"));
		report.addProperty("content", call.param("content"));
		report.addProperty("from", call.customer.id);
		reports.add(report);
		call.msg = "reported";
		return null;
	}

	/** The customer that the call's custid names. */
	private Customer other(Call call) throws Refusal {
		Customer other = null;
		try {
			other = mStore.customers.get(Long.parseLong(call.param("custid")));
		} catch (NumberFormatException e) {
			// no such customer
		}
		if (other == null) {
			throw new Refusal(1, "no such customer");
		}
		return other;
	}

	/** A system message of the content type about from. */
	private static JsonObject push(int type, Customer from) {
		JsonObject content = new JsonObject();
		content.addProperty("type", type);
		content.addProperty("from_cust_id", from.id + "");
		content.addProperty("from_cust_name", from.profile.get("nickname").getAsString());
		return content;
	}

	private void deliver(Customer to, JsonObject content) {
		mApi.im.deliver((byte) 1, 0, 0, to.id, mStore.nextId(), content.toString());
	}
}
