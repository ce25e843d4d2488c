/*
 * Part of the stand-in for the app's HTTP API: the account and customer endpoints (Cust/Init/*,
 * Cust/Cust/*, the device number), answered as the app's login, register and person request
 * classes read them. The SMS code that sendSmsCode "sends" is kept and printed, so that a person
 * can type it.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.ApiServer.Refusal;
import standin.Store.Customer;

class AccountApi {
	/** The fields the app edits with saveCustInfoByField. */
	private static final Set<String> EDITABLE = new HashSet<String>(Arrays.asList("nickname", "sex", "area",
			"birthday", "signature", "email", "realname", "age"));

	static void register(final ApiServer api) {
		final Store store = api.store;
		api.open("Cust/Init/sendSmsCode", call -> {
			call.checkSign();
			String phone = call.param("username");
			System.out.println("[stand-in] SMS code for " + phone + ": " + store.newSmsCode(phone));
			return null;
		});
		api.open("Cust/Init/checkUserExist", call -> {
			call.checkSign();
			if (store.byPhone(call.param("username")) != null) {
				throw new Refusal(1, "this number is already registered");
			}
			return null;
		});
		api.open("Cust/Init/register", call -> {
			call.checkSign();
			String phone = call.param("username");
			if (call.param("password").isEmpty()) {
				throw new Refusal(1, "enter a password");
			}
			if (!store.useSmsCode(phone, call.param("vercode"))) {
				throw new Refusal(1, "wrong SMS code");
			}
			Customer customer = store.register(phone, call.param("password"), call.param("nickname"));
			if (customer == null) {
				throw new Refusal(1, "this number is already registered");
			}
			return loginData(store, customer);
		});
		api.open("Cust/Init/login", call -> {
			call.checkSign();
			Customer customer = store.byPhone(call.param("username"));
			if (customer == null || !customer.password.equals(call.param("password"))) {
				throw new Refusal(1, "wrong phone number or password");
			}
			return loginData(store, customer);
		});
		api.open("Cust/Init/updatePwd", call -> {
			call.checkSign();
			Customer customer = store.byPhone(call.param("username"));
			if (customer == null) {
				throw new Refusal(1, "this number is not registered");
			}
			if (call.param("password").isEmpty()) {
				throw new Refusal(1, "enter a password");
			}
			if (!store.useSmsCode(customer.phone, call.param("vercode"))) {
				throw new Refusal(1, "wrong SMS code");
			}
			customer.password = call.param("password");
			return null;
		});
		api.customer("Cust/Cust/updatePwd", call -> {
			if (!call.customer.password.equals(call.param("oldpassword"))) {
				throw new Refusal(1, "wrong password");
			}
			if (call.param("newpassword").isEmpty() || !call.param("newpassword").equals(call.param("passwordconfirm"))) {
				throw new Refusal(1, "the new passwords differ");
			}
			call.customer.password = call.param("newpassword");
			return null;
		});
		api.customer("Cust/Cust/getServer", call -> {
			JsonObject chat = new JsonObject();
			chat.addProperty("host", api.im.getHost());
			chat.addProperty("port", api.im.getPort());
			JsonObject data = new JsonObject();
			data.add("chat", chat);
			return data;
		});
		api.customer("Cust/Cust/getCustInfo", call -> call.customer.profile.deepCopy());
		api.customer("Cust/Cust/getCustSimpleInfo", call -> {
			Customer shown = null;
			try {
				shown = store.customers.get(Long.parseLong(call.param("custid")));
			} catch (NumberFormatException e) {
				// no such customer
			}
			if (shown == null) {
				throw new Refusal(1, "no such customer");
			}
			return FriendApi.profile(store, call.customer, shown);
		});
		api.customer("Cust/Cust/saveCustInfoByField", call -> {
			if (!EDITABLE.contains(call.param("field"))) {
				throw new Refusal(1, "this cannot be changed");
			}
			call.customer.profile.addProperty(call.param("field"), call.param("value"));
			call.msg = "saved";
			return null;
		});
		api.customer("Cust/Cust/setCustAvatar", call -> {
			store.avatars.put("1:" + call.customer.id, FileApi.save(store, call).id);
			call.msg = "avatar saved";
			return null;
		});
		api.customer("Chat/Chat/regDeviceNo", call -> {
			call.customer.deviceNo = call.param("deviceno");
			return null;
		});
		api.customer("Chat/Chat/unregDeviceNo", call -> {
			call.customer.deviceNo = "";
			return null;
		});
	}

	/** A login's answer: the customer, with the new token and IM auth. */
	private static JsonObject loginData(Store store, Customer customer) {
		store.login(customer);
		JsonObject data = customer.profile.deepCopy();
		data.addProperty("token", customer.token);
		data.addProperty("auth", customer.auth);
		return data;
	}
}
