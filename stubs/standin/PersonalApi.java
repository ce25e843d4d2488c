/*
 * Part of the stand-in for the app's HTTP API: the personal screens' endpoints. The area table
 * (Communal/AreaCN/areaSample, a few provinces answered level by level), QR codes of customers
 * and groups (PNG pictures made with zxing, holding the address the app's scanner calls back,
 * Cust/Cust/scanQRCode or Chat/Chat/scanQRCode; a group's only for its members), own stickers
 * (Chat/Chat/faceAdd, faceDelete, myFaceList), remarks on friends (Friend/Friend/getFriendMemo,
 * setFriendMemo, kept in the Store, where the friend endpoints read them too) and the nearby
 * search (Nearby/Nearby/search keeps the searcher's position and lists the others', clearLocation
 * drops it).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import standin.ApiServer.Refusal;
import standin.Store.Customer;
import standin.Store.StoredFile;

/**
 * Answers the personal endpoints from state that register builds or holds. The AREAS lines are
 * split once into a map from a "-"-joined path to the places below it. For example, areaSample
 * with parea "广东省" and level "c" (path depth 1, the second letter of LEVELS) lists that province's
 * cities, and a level that does not match the path's depth is refused. Stickers and nearby
 * positions live in per-customer maps held only in this process, while remarks, groups, customers
 * and files come from the shared Store. A sticker must name a stored file whose hash matches, and
 * each customer's sticker map is locked while it is read or changed. The number, group and
 * customer helpers refuse an id that is not a number, and the last two also refuse one that names
 * nothing; group also refuses a dissolved group.
 */
class PersonalApi {
	/** Province/city/districts; a city without districts ends the choice. */
	private static final String[] AREAS = { "广东省/广州市/天河区,越秀区,海珠区", "广东省/深圳市/南山区,福田区", "广东省/东莞市/",
			"浙江省/杭州市/西湖区,上城区", "浙江省/宁波市/海曙区,江北区", "四川省/成都市/武侯区,锦江区,青羊区" };
	private static final String LEVELS = "pca";

	static void register(final ApiServer api) {
		final Store store = api.store;
		// the places below a "-"-joined path, each with whether it ends the choice
		final Map<String, Map<String, Boolean>> areas = new HashMap<String, Map<String, Boolean>>();
		for (String line : AREAS) {
			String[] parts = line.split("/", -1);
			below(areas, "").put(parts[0], false);
			below(areas, parts[0]).put(parts[1], parts[2].isEmpty());
			for (String district : parts[2].split(",")) {
				if (!district.isEmpty()) {
					below(areas, parts[0] + "-" + parts[1]).put(district, true);
				}
			}
		}
		final Map<Long, Map<String, JsonObject>> faces = new ConcurrentHashMap<Long, Map<String, JsonObject>>();
		final Map<Long, double[]> locations = new ConcurrentHashMap<Long, double[]>();

		api.customer("Communal/AreaCN/areaSample", call -> {
			String parea = call.param("parea");
			Map<String, Boolean> places = areas.get(parea);
			int depth = parea.isEmpty() ? 0 : parea.split("-").length;
			if (places == null || LEVELS.indexOf(call.param("level")) != depth) {
				throw new Refusal(1, "no such area");
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, Boolean> place : places.entrySet()) {
				JsonObject item = new JsonObject();
				item.addProperty("text", place.getKey());
				item.addProperty("isleaf", place.getValue() ? 1 : 0);
				list.add(item);
			}
			return list;
		});

		api.customer("Cust/Cust/getCustQRCode", call -> qrCode(api.getBaseUrl() + "Cust/Cust/scanQRCode?custid=" + call.customer.id));
		api.customer("Chat/Chat/getChatQRCode", call -> {
			if (!group(store, call).members.contains(call.customer.id)) {
				throw new Refusal(1, "you are not in this group");
			}
			return qrCode(api.getBaseUrl() + "Chat/Chat/scanQRCode?chatid=" + number(call, "chatid"));
		});
		api.customer("Cust/Cust/scanQRCode", call -> {
			JsonObject data = new JsonObject();
			data.addProperty("controller", "Cust");
			data.addProperty("custid", customer(store, call).id + "");
			return data;
		});
		api.customer("Chat/Chat/scanQRCode", call -> {
			JsonObject data = new JsonObject();
			Store.Group group = group(store, call);
			data.addProperty("controller", "Chat");
			data.addProperty("chatid", group.id + "");
			data.addProperty("chatname", group.name);
			data.addProperty("custnum", group.members.size());
			data.addProperty("chattype", group.chatType);
			return data;
		});

		api.customer("Chat/Chat/faceAdd", call -> {
			JsonObject img;
			try {
				img = JsonParser.parseString(call.param("img")).getAsJsonObject();
			} catch (RuntimeException e) {
				throw new Refusal(1, "no picture");
			}
			StoredFile file = null;
			try {
				file = store.files.get(img.get("fileid").getAsLong());
			} catch (RuntimeException e) {
				// no such file
			}
			if (file == null || !file.hash.equals(img.get("filehash").getAsString())) {
				throw new Refusal(1, "no picture");
			}
			Map<String, JsonObject> mine = faces.computeIfAbsent(call.customer.id, id -> new LinkedHashMap<String, JsonObject>());
			synchronized (mine) {
				for (JsonObject face : mine.values()) {
					if (face.get("filehash").getAsString().equals(file.hash)) {
						throw new Refusal(1, "this sticker is already added");
					}
				}
				String favoriteid = store.nextId() + "";
				JsonObject face = new JsonObject();
				face.addProperty("fileid", file.id + "");
				face.addProperty("filehash", file.hash);
				mine.put(favoriteid, face);
				JsonObject data = new JsonObject();
				data.addProperty("favoriteid", favoriteid);
				return data;
			}
		});
		api.customer("Chat/Chat/faceDelete", call -> {
			Map<String, JsonObject> mine = faces.computeIfAbsent(call.customer.id, id -> new LinkedHashMap<String, JsonObject>());
			synchronized (mine) {
				String[] ids = call.param("favoriteids").split(",");
				for (String id : ids) {
					if (!mine.containsKey(id)) {
						throw new Refusal(1, "no such sticker");
					}
				}
				for (String id : ids) {
					mine.remove(id);
				}
			}
			call.msg = "deleted";
			return null;
		});
		api.customer("Chat/Chat/myFaceList", call -> {
			JsonArray list = new JsonArray();
			Map<String, JsonObject> mine = faces.computeIfAbsent(call.customer.id, id -> new LinkedHashMap<String, JsonObject>());
			synchronized (mine) {
				for (Map.Entry<String, JsonObject> face : mine.entrySet()) {
					JsonObject item = new JsonObject();
					item.addProperty("favoriteid", face.getKey());
					item.add("img", face.getValue().deepCopy());
					list.add(item);
				}
			}
			JsonObject data = new JsonObject();
			data.add("data", list);
			return data;
		});

		api.customer("Friend/Friend/getFriendMemo", call -> {
			Customer friend = customer(store, call);
			JsonObject memo = store.remarks(call.customer.id).get(friend.id);
			JsonObject data = memo == null ? new JsonObject() : memo.deepCopy();
			data.addProperty("custid", friend.id + "");
			return data;
		});
		api.customer("Friend/Friend/setFriendMemo", call -> {
			Customer friend = customer(store, call);
			JsonObject memo = new JsonObject();
			memo.addProperty("nickname", call.param("_nickname"));
			memo.addProperty("phonenumber", call.param("phonenumber"));
			memo.addProperty("memo", call.param("memo"));
			store.remarks(call.customer.id).put(friend.id, memo);
			call.msg = "saved";
			return null;
		});

		api.customer("Nearby/Nearby/search", call -> {
			double[] here;
			try {
				here = new double[] { Double.parseDouble(call.param("latitude")), Double.parseDouble(call.param("longitude")) };
			} catch (NumberFormatException e) {
				throw new Refusal(1, "no position");
			}
			locations.put(call.customer.id, here);
			List<Map.Entry<Long, double[]>> others = new ArrayList<Map.Entry<Long, double[]>>(locations.entrySet());
			others.removeIf(other -> other.getKey() == call.customer.id
					|| !call.param("sex").isEmpty() && !call.param("sex").equals(field(store.customers.get(other.getKey()), "sex", "0")));
			others.sort((a, b) -> Double.compare(distance(here, a.getValue()), distance(here, b.getValue())));
			JsonArray list = new JsonArray();
			for (Map.Entry<Long, double[]> other : others) {
				Customer person = store.customers.get(other.getKey());
				double metres = distance(here, other.getValue());
				JsonObject item = new JsonObject();
				item.addProperty("custid", person.id + "");
				item.addProperty("nickname", field(person, "nickname", ""));
				item.addProperty("signature", field(person, "signature", ""));
				item.addProperty("sex", field(person, "sex", "0"));
				item.addProperty("geodistance", metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.ROOT, "%.1fkm", metres / 1000));
				list.add(item);
			}
			return list;
		});
		api.customer("Nearby/Nearby/clearLocation", call -> {
			locations.remove(call.customer.id);
			return null;
		});
	}

	private static Map<String, Boolean> below(Map<String, Map<String, Boolean>> areas, String path) {
		return areas.computeIfAbsent(path, p -> new LinkedHashMap<String, Boolean>());
	}

	private static long number(ApiServer.Call call, String name) throws Refusal {
		try {
			return Long.parseLong(call.param(name));
		} catch (NumberFormatException e) {
			throw new Refusal(1, "no such " + name);
		}
	}

	/** The group that the call's chatid names, while it is not dissolved. */
	private static Store.Group group(Store store, ApiServer.Call call) throws Refusal {
		Store.Group group = store.groups.get(number(call, "chatid"));
		if (group == null || group.dissolved) {
			throw new Refusal(1, "no such group");
		}
		return group;
	}

	/** The customer that the call's custid names. */
	private static Customer customer(Store store, ApiServer.Call call) throws Refusal {
		Customer customer = store.customers.get(number(call, "custid"));
		if (customer == null) {
			throw new Refusal(1, "no such customer");
		}
		return customer;
	}

	private static String field(Customer customer, String name, String absent) {
		return customer.profile.has(name) ? customer.profile.get(name).getAsString() : absent;
	}

	/** Metres between two [latitude, longitude] points on the earth. */
	private static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** A PNG picture of the QR code that holds text. */
	private static byte[] qrCode(String text) throws Refusal {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		} catch (WriterException | IOException e) {
			throw new Refusal(1, "no QR code");
		}
	}
}
