/*
 * Part of the stand-ins for the app's servers, which can't be had: the in-memory state that the
 * HTTP API stand-in and the IM stand-in share (customers with their login, SMS codes, stored
 * files and avatars, messages kept for customers who are offline, group chats, friendships and
 * the remarks customers keep on others). An area's own state stays in that area's file.
 */
package standin;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

	public static class Customer {
		public final long id;
		public final String phone;
		public String password;
		/** The token and IM auth of the latest login; an earlier login's stop working. */
		public String token;
		public String auth;
		public String deviceNo = "";
		/** What the app reads of a customer, as QYXUserSerializer reads it. */
		public final JsonObject profile = new JsonObject();

		Customer(long id, String phone) {
			this.id = id;
			this.phone = phone;
		}
	}

	/** A group chat: its name, the customer who made it and manages it, and its members, the maker among them. */
	public static class Group {
		public final long id;
		public String name;
		/** The manager: the maker, until the role is handed to another member. */
		public long creator;
		public final Set<Long> members = ConcurrentHashMap.newKeySet();
		/** 1 a plain group, 3 a funds group, which a member joins by paying amount into its fund. */
		public int chatType = 1;
		public BigDecimal amount;
		public String introduce = "";
		/** Whether members may bring in others (isopen); else only the manager may. */
		public boolean open = true;
		public boolean dissolved;
		/** The names members gave themselves in the group. */
		public final Map<Long, String> nicknames = new ConcurrentHashMap<Long, String>();
		/** Who left or was removed, as the app's group detail lists them. */
		public final Set<Long> left = ConcurrentHashMap.newKeySet();

		Group(long id, String name, long creator) {
			this.id = id;
			this.name = name;
			this.creator = creator;
			members.add(creator);
		}
	}

	public static class StoredFile {
		public final long id;
		public final String hash;
		public final String name;
		public final byte[] data;

		StoredFile(long id, String name, byte[] data) {
			this.id = id;
			this.name = name;
			this.data = data;
			hash = md5(data);
		}
	}

	/** A talk message the IM stand-in handed on: its chat, sender, recipient and time (seconds). */
	public static class Talk {
		public final byte chatType;
		public final long chatId, from, to, time = System.currentTimeMillis() / 1000;

		Talk(byte chatType, long chatId, long from, long to) {
			this.chatType = chatType;
			this.chatId = chatId;
			this.from = from;
			this.to = to;
		}
	}

	private final SecureRandom mRandom = new SecureRandom();
	private final AtomicLong mIds = new AtomicLong(10000);

	public final Map<Long, Customer> customers = new ConcurrentHashMap<Long, Customer>();
	/** The latest SMS code sent to each phone number. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	public final Map<Long, StoredFile> files = new ConcurrentHashMap<Long, StoredFile>();
	/** Avatar file ids by "type:id", type 1 a customer's. */
	public final Map<String, Long> avatars = new ConcurrentHashMap<String, Long>();
	public final Map<Long, Group> groups = new ConcurrentHashMap<Long, Group>();
	/** Talk messages for each customer who was offline, as the offline-message request lists them. */
	public final Map<Long, List<JsonObject>> offline = new ConcurrentHashMap<Long, List<JsonObject>>();

	/** The talk messages handed on, by their msg_no as the app writes it. */
	public final Map<String, Talk> talks = new ConcurrentHashMap<String, Talk>();
	/** Each customer's friends; a friendship stands in both customers' sets. */
	private final Map<Long, Set<Long>> friends = new ConcurrentHashMap<Long, Set<Long>>();
	/** The remark (nickname, phonenumber, memo) each customer keeps on others, by the other's id. */
	private final Map<Long, Map<Long, JsonObject>> remarks = new ConcurrentHashMap<Long, Map<Long, JsonObject>>();

	public long nextId() {
		return mIds.incrementAndGet();
	}

	public Customer byPhone(String phone) {
		for (Customer customer : customers.values()) {
			if (customer.phone.equals(phone)) {
				return customer;
			}
		}
		return null;
	}

	public synchronized Customer register(String phone, String password, String nickname) {
		if (byPhone(phone) != null) {
			return null;
		}
		Customer customer = new Customer(nextId(), phone);
		customer.password = password;
		customer.profile.addProperty("custid", customer.id + "");
		customer.profile.addProperty("mobile", phone);
		customer.profile.addProperty("nickname", nickname);
		customers.put(customer.id, customer);
		return customer;
	}

	public Group newGroup(String name, Customer creator) {
		Group group = new Group(nextId(), name, creator.id);
		groups.put(group.id, group);
		return group;
	}

	/** A new token and a new 32-character IM auth, as a login hands out. */
	public void login(Customer customer) {
		customer.token = md5(randomBytes());
		customer.auth = md5(randomBytes());
	}

	public String newSmsCode(String phone) {
		String code = String.format("%06d", mRandom.nextInt(1000000));
		smsCodes.put(phone, code);
		return code;
	}

	/** Whether code is the one last sent to phone; a right code is used up. */
	public boolean useSmsCode(String phone, String code) {
		return code != null && smsCodes.remove(phone, code);
	}

	public StoredFile saveFile(String name, byte[] data) {
		StoredFile file = new StoredFile(nextId(), name, data);
		files.put(file.id, file);
		return file;
	}

	public Set<Long> friends(long custId) {
		return friends.computeIfAbsent(custId, id -> ConcurrentHashMap.newKeySet());
	}

	public void befriend(long a, long b) {
		friends(a).add(b);
		friends(b).add(a);
	}

	public boolean areFriends(long a, long b) {
		return friends(a).contains(b);
	}

	public Map<Long, JsonObject> remarks(long custId) {
		return remarks.computeIfAbsent(custId, id -> new ConcurrentHashMap<Long, JsonObject>());
	}

	public List<JsonObject> offline(long custId) {
		return offline.computeIfAbsent(custId, id -> new CopyOnWriteArrayList<JsonObject>());
	}

	private byte[] randomBytes() {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		return bytes;
	}

	/** Lower-case hex md5, as the app's Utils.md5 writes it. */
	public static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5(String text) {
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}
}
