/*
 * Part of the stand-in for the app's HTTP API: the wallet (Purse/Purse/*: balance, charge, cash,
 * statement, transfer, pay password, bank cards; Communal/Bank/bankList), red packets
 * (Purse/RedPackets/*), group funds (Chat/SpecialChat/*; GroupApi asks a funds group's join fees
 * through them) and crowdfunds (Purse/Crowdfund/*),
 * answered as the app's request classes read them. Each customer has a purse whose balance moves
 * only by these calls, each move a turnover record that the statement lists (a transfer is also
 * pushed to the payee and the payer as a chat message through the IM stand-in). A charge is an
 * order that is credited only once the Alipay stand-in (com.alipay.sdk.app.PayTask) holds it as
 * paid. Refusals the app tells apart: 2505 (red packets) and 2605 (group funds, crowdfunds) for a
 * balance that is short, 2610 for a wrong pay password; 2405, 2410 and 2510 are the same refusals
 * where the app only shows the message.
 */
package standin;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import standin.ApiServer.Refusal;
import standin.Store.Customer;
import standin.Store.Group;

/**
 * Keeps purses, pending charges, red packets, group funds and crowdfunds in plain maps owned by
 * one WalletApi, and serialises access to them on that object. Endpoints registered through on run
 * inside its monitor, and ask and payShare, which are called from outside, are synchronized on it
 * too. Before any such endpoint answers, settle credits the caller's charges whose paid fee equals
 * the order's amount, so a paid charge appears on the caller's next wallet call. A purse's balance
 * falls only through pay, which refuses with the status its caller chooses when the balance is
 * short and otherwise calls move with the negated amount. move adds to the balance and puts a
 * turnover record first in the purse's list, which the statement endpoints read. A red packet's
 * shares are fixed in cents when it is created and are taken from the front of the list as it is
 * opened.
 */
class WalletApi {
	/** The banks a card may be of. */
	private static final String[] BANKS = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行" };
	private static final BigDecimal MAX_CHARGE = new BigDecimal("5000");
	private static final BigDecimal MAX_CROWDFUND = new BigDecimal("10000");

	private static class Purse {
		BigDecimal balance = BigDecimal.ZERO.setScale(2);
		String payPassword;
		String bankCard, bankName, accountName;
		/** Newest first. */
		final List<Turnover> turnover = new ArrayList<Turnover>();
	}

	/** One move of a purse's balance, with the customer on its other side, if any. */
	private static class Turnover {
		long id;
		String tradeno, subject, memo, createtime;
		BigDecimal amount, left;
		Customer other;
	}

	private static class Packet {
		String id, blessing, createtime;
		long millis;
		Customer sender;
		int type;
		BigDecimal amount;
		/** The shares not yet taken. */
		final List<BigDecimal> shares = new ArrayList<BigDecimal>();
		int number;
		/** Where it was sent: a customer (chat type 1) or a group (2); 0 until sent. */
		int chatType;
		long targetId;
		final List<Open> opens = new ArrayList<Open>();
	}

	private static class Open {
		long id;
		Customer customer;
		BigDecimal amount;
		String time, thankswords = "";
		long millis;
	}

	/** A request of a group's manager that every member pays amount into the group fund. */
	private static class Contribution {
		int id;
		Group group;
		BigDecimal amount;
		String createtime;
		/** Member id to the time paid, null while unpaid. */
		final Map<Long, String> paid = new HashMap<Long, String>();
	}

	/** A cost (direction 2) or income (1) the manager records against the group fund. */
	private static class Cost {
		int id, direction;
		long custid;
		BigDecimal amount;
		String content, createtime;
	}

	private static class Fund {
		BigDecimal amount = BigDecimal.ZERO.setScale(2), left = BigDecimal.ZERO.setScale(2);
		/** Newest first. */
		final List<Contribution> contributions = new ArrayList<Contribution>();
		final List<Cost> costs = new ArrayList<Cost>();
	}

	private static class Crowdfund {
		int id, sosstatus;
		Customer creator;
		Group group;
		String memo, createtime;
		BigDecimal amount;
		final List<Turnover> gifts = new ArrayList<Turnover>();
	}

	private final Store mStore;
	private final Random mRandom = new Random();
	private final Map<Long, Purse> mPurses = new HashMap<Long, Purse>();
	/** Charges not yet credited (amount, and other for the customer charging), by out_trade_no. */
	private final Map<String, Turnover> mOrders = new HashMap<String, Turnover>();
	private final Map<String, Packet> mPackets = new HashMap<String, Packet>();
	private final Map<Long, Fund> mFunds = new HashMap<Long, Fund>();
	private final Map<Integer, Contribution> mContributions = new HashMap<Integer, Contribution>();
	private final Map<Integer, Crowdfund> mCrowdfunds = new HashMap<Integer, Crowdfund>();

	private WalletApi(Store store) {
		mStore = store;
	}

	/** Registers the wallet's endpoints; the wallet, which group join fees are paid through. */
	static WalletApi register(ApiServer api) {
		WalletApi wallet = new WalletApi(api.store);
		wallet.registerPurse(api);
		wallet.registerRedPackets(api);
		wallet.registerFunds(api);
		wallet.registerCrowdfunds(api);
		return wallet;
	}

	/** A customer's endpoint; calls run one at a time, after the caller's paid charges are credited. */
	private void on(ApiServer api, String path, ApiServer.Endpoint endpoint) {
		api.customer(path, call -> {
			synchronized (this) {
				settle(call.customer);
				return endpoint.answer(call);
			}
		});
	}

	private void registerPurse(ApiServer api) {
		on(api, "Purse/Purse/purse", call -> {
			JsonObject data = new JsonObject();
			data.addProperty("amount", purse(call.customer).balance.toPlainString());
			data.addProperty("_haspaypassword", purse(call.customer).payPassword == null ? 0 : 1);
			return data;
		});
		on(api, "Purse/Purse/charge", call -> {
			BigDecimal amount = money(call.param("amount"));
			if (amount.compareTo(MAX_CHARGE) > 0) {
				throw new Refusal(1, "at most 5000 may be charged at once");
			}
			Turnover order = new Turnover();
			// unique beyond this server, as Alipay keeps its trades
			order.tradeno = UUID.randomUUID().toString().replace("-", "");
			order.amount = amount;
			order.other = call.customer;
			mOrders.put(order.tradeno, order);
			JsonObject body = new JsonObject();
			body.addProperty("out_trade_no", order.tradeno);
			body.addProperty("subject", "充值");
			body.addProperty("body", "充值 " + amount.toPlainString());
			body.addProperty("total_fee", amount.toPlainString());
			// no merchant key here: the order is signed with nothing but a digest of itself
			body.addProperty("sign", Store.md5(order.tradeno + "_" + amount.toPlainString()));
			JsonObject data = new JsonObject();
			data.add("body", body);
			return data;
		});
		on(api, "Purse/Purse/cash", call -> {
			Purse purse = purse(call.customer);
			if (purse.bankCard == null) {
				throw new Refusal(1, "add a bank card first");
			}
			checkPayPassword(purse, call.param("paypassword"), 2410);
			Turnover cash = pay(call.customer, money(call.param("amount")), 2405, "提现", purse.bankName, null);
			JsonObject data = new JsonObject();
			data.addProperty("cashid", cash.id + "");
			data.addProperty("bankcard", purse.bankCard);
			data.addProperty("accountname", purse.accountName);
			data.addProperty("bankname", purse.bankName);
			return data;
		});
		on(api, "Purse/Purse/purseTurnover", call -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (Turnover t : purse(call.customer).turnover) {
				if (call.param("subject").isEmpty() || call.param("subject").equals(t.subject)) {
					JsonObject row = new JsonObject();
					row.addProperty("id", t.id);
					row.addProperty("tradeno", t.tradeno);
					row.addProperty("subject", t.subject);
					row.addProperty("amount", t.amount.toPlainString());
					row.addProperty("leftamount", t.left.toPlainString());
					row.addProperty("createtime", t.createtime);
					rows.add(row);
				}
			}
			return page(rows, call);
		});
		on(api, "Purse/Purse/subjectList", call -> {
			Set<String> subjects = new LinkedHashSet<String>();
			for (Turnover t : purse(call.customer).turnover) {
				subjects.add(t.subject);
			}
			JsonArray data = new JsonArray();
			for (String subject : subjects) {
				data.add(subject);
			}
			return data;
		});
		on(api, "Purse/Purse/turnoverDetail", call -> {
			for (Turnover t : purse(call.customer).turnover) {
				if (t.tradeno.equals(call.param("turnoverid"))) {
					JsonObject data = new JsonObject();
					data.addProperty("id", t.id);
					data.addProperty("turnoverid", t.tradeno);
					data.addProperty("subject", t.subject);
					data.addProperty("amount", t.amount.toPlainString());
					data.addProperty("leftamount", t.left.toPlainString());
					data.addProperty("memo", t.memo);
					data.addProperty("createtime", t.createtime);
					data.addProperty("custid", call.customer.id);
					data.addProperty("nickname", nickname(call.customer));
					data.addProperty("mobile", call.customer.phone);
					if (t.other != null) {
						data.addProperty("fcustid", t.other.id);
						data.addProperty("fnickname", nickname(t.other));
						data.addProperty("fmobile", t.other.phone);
					}
					return data;
				}
			}
			throw new Refusal(1, "no such record");
		});
		on(api, "Purse/Purse/transfer", call -> {
			Customer payee = customer(call.param("custid"));
			if (payee == null || payee == call.customer) {
				throw new Refusal(1, "no such customer to transfer to");
			}
			checkPayPassword(purse(call.customer), call.param("paypassword"), 2410);
			BigDecimal amount = money(call.param("amount"));
			Turnover paid = pay(call.customer, amount, 2405, "转账", call.param("memo"), payee);
			Turnover received = move(payee, amount, "转账", call.param("memo"), call.customer);
			// one trade: each side's record has its number
			received.tradeno = paid.tradeno;
			// both sides' chats show the transfer (content type 29), which opens each one's own record
			JsonObject message = new JsonObject();
			message.addProperty("type", 29);
			message.addProperty("amount", amount.toPlainString());
			message.addProperty("turnoverid", received.tradeno);
			message.addProperty("memo", call.param("memo"));
			message.addProperty("from_cust_name", nickname(call.customer));
			long msg_no = mStore.nextId();
			api.im.deliver((byte) 1, 0, call.customer.id, payee.id, msg_no, message.toString());
			api.im.deliverTo(call.customer.id, (byte) 1, 0, call.customer.id, payee.id, msg_no, message.toString());
			call.msg = "transferred";
			return null;
		});
		on(api, "Purse/Purse/resetPayPwd", call -> {
			checkSign(call);
			if (!call.param("newpwd").matches("[0-9]{6}")) {
				throw new Refusal(1, "the pay password is six digits");
			}
			if (!mStore.useSmsCode(call.customer.phone, call.param("vercode"))) {
				throw new Refusal(1, "wrong SMS code");
			}
			purse(call.customer).payPassword = call.param("newpwd");
			call.msg = "pay password set";
			return null;
		});
		on(api, "Communal/Bank/bankList", call -> {
			JsonArray data = new JsonArray();
			for (String bank : BANKS) {
				data.add(bank);
			}
			return data;
		});
		on(api, "Purse/Purse/checkBankCard", call -> {
			checkCard(call);
			return null;
		});
		on(api, "Purse/Purse/bindBankCard", call -> {
			checkSign(call);
			checkCard(call);
			if (!Arrays.asList(BANKS).contains(call.param("bankname"))) {
				throw new Refusal(1, "choose a bank");
			}
			if (!mStore.useSmsCode(call.customer.phone, call.param("vercode"))) {
				throw new Refusal(1, "wrong SMS code");
			}
			Purse purse = purse(call.customer);
			purse.bankCard = call.param("bankcard");
			purse.bankName = call.param("bankname");
			purse.accountName = call.param("accountname");
			call.msg = "bank card added";
			return null;
		});
		on(api, "Purse/Purse/myBankCards", call -> {
			Purse purse = purse(call.customer);
			if (purse.bankCard == null) {
				return null;
			}
			JsonObject data = new JsonObject();
			data.addProperty("bankcard", purse.bankCard);
			data.addProperty("bankname", purse.bankName);
			data.addProperty("accountname", purse.accountName);
			return data;
		});
		on(api, "Purse/Purse/unbindBankCard", call -> {
			checkSign(call);
			Purse purse = purse(call.customer);
			if (purse.bankCard == null || !purse.bankCard.equals(call.param("bankcard"))) {
				throw new Refusal(1, "no such bank card");
			}
			checkPayPassword(purse, call.param("paypassword"), 2410);
			purse.bankCard = purse.bankName = purse.accountName = null;
			call.msg = "bank card deleted";
			return null;
		});
	}

	private void registerRedPackets(ApiServer api) {
		on(api, "Purse/RedPackets/createPackets", call -> {
			int number = count(call.param("number"));
			if (number < 1) {
				throw new Refusal(1, "enter how many shares");
			}
			int type = "1".equals(call.param("type")) ? 1 : 2;
			BigDecimal amount = money(call.param("amount"));
			// an ordinary packet's amount is each share's, a luck packet's the whole
			BigDecimal total = type == 2 ? amount.multiply(new BigDecimal(number)) : amount;
			long cents = total.movePointRight(2).longValue();
			if (cents < number) {
				throw new Refusal(1, "each share is at least 0.01");
			}
			checkPayPassword(purse(call.customer), call.param("paypassword"), 2510);
			pay(call.customer, total, 2505, "红包", call.param("blessing"), null);
			Packet packet = new Packet();
			packet.id = mStore.nextId() + "";
			packet.sender = call.customer;
			packet.type = type;
			packet.number = number;
			packet.amount = total;
			packet.blessing = call.param("blessing");
			packet.createtime = now();
			packet.millis = System.currentTimeMillis();
			for (int left = number; left > 0; left--) {
				// a luck share is between a cent and twice the mean of what is left
				long share = type == 2 ? cents / number
						: left == 1 ? cents : 1 + (long) (mRandom.nextDouble() * Math.max(1, 2 * cents / left - 1));
				share = Math.min(share, cents - (left - 1));
				packet.shares.add(BigDecimal.valueOf(share, 2));
				cents -= share;
			}
			mPackets.put(packet.id, packet);
			JsonObject data = new JsonObject();
			data.addProperty("packetsid", packet.id);
			return data;
		});
		on(api, "Purse/RedPackets/sendPackets", call -> {
			Packet packet = mPackets.get(call.param("packetsid"));
			if (packet == null || packet.sender != call.customer) {
				throw new Refusal(1, "no such red packet");
			}
			if (packet.chatType != 0) {
				throw new Refusal(1, "this red packet was sent already");
			}
			if ("1".equals(call.param("tagettype"))) {
				Customer to = customer(call.param("tagetid"));
				if (to == null || to == call.customer || packet.number != 1) {
					throw new Refusal(1, "no such customer to send to");
				}
				packet.targetId = to.id;
				packet.chatType = 1;
			} else {
				packet.targetId = member(call.param("tagetid"), call.customer).id;
				packet.chatType = 2;
			}
			return null;
		});
		on(api, "Purse/RedPackets/pickPackets", call -> packetInfo(packet(call), call.customer));
		on(api, "Purse/RedPackets/openPackets", call -> {
			Packet packet = packet(call);
			if (packet.chatType == 1 ? packet.targetId != call.customer.id : packet.chatType == 0) {
				throw new Refusal(1, "this red packet is not for you");
			}
			if (opened(packet, call.customer) != null) {
				throw new Refusal(1, "you opened this red packet already");
			}
			if (packet.shares.isEmpty()) {
				throw new Refusal(1, "the red packet is all taken");
			}
			Open open = new Open();
			open.id = mStore.nextId();
			open.customer = call.customer;
			open.amount = packet.shares.remove(0);
			open.time = now();
			open.millis = System.currentTimeMillis();
			packet.opens.add(open);
			move(call.customer, open.amount, "红包", packet.blessing, packet.sender);
			return packetInfo(packet, call.customer);
		});
		on(api, "Purse/RedPackets/returnThanks", call -> {
			Open open = opened(packet(call), call.customer);
			if (open == null) {
				throw new Refusal(1, "open the red packet first");
			}
			open.thankswords = call.param("thankswords");
			return null;
		});
		on(api, "Purse/RedPackets/packetsOpenYear", call -> {
			Set<String> years = new TreeSet<String>();
			years.add(now().substring(0, 4));
			for (Packet packet : mPackets.values()) {
				if (packet.sender == call.customer) {
					years.add(packet.createtime.substring(0, 4));
				}
				Open open = opened(packet, call.customer);
				if (open != null) {
					years.add(open.time.substring(0, 4));
				}
			}
			JsonArray data = new JsonArray();
			for (String year : years) {
				data.add(year);
			}
			return data;
		});
		on(api, "Purse/RedPackets/myPacketsList", call -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			BigDecimal total = BigDecimal.ZERO.setScale(2);
			int luck = 0;
			for (Packet packet : packets()) {
				Open open = opened(packet, call.customer);
				if (open != null && open.time.startsWith(call.param("year"))) {
					JsonObject row = new JsonObject();
					row.addProperty("id", open.id);
					row.addProperty("packetsid", packet.id);
					row.addProperty("amount", open.amount.toPlainString());
					row.addProperty("custid", call.customer.id + "");
					row.addProperty("fcustid", packet.sender.id + "");
					row.addProperty("fnickname", nickname(packet.sender));
					row.addProperty("createtime", open.time);
					row.addProperty("isluck", luckiest(packet) == open ? 1 : 0);
					row.addProperty("type", packet.type);
					rows.add(row);
					total = total.add(open.amount);
					luck += luckiest(packet) == open ? 1 : 0;
				}
			}
			return records(rows, total, luck, call);
		});
		on(api, "Purse/RedPackets/mySendPacketsList", call -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			BigDecimal total = BigDecimal.ZERO.setScale(2);
			int luck = 0;
			for (Packet packet : packets()) {
				if (packet.sender == call.customer && packet.createtime.startsWith(call.param("year"))) {
					JsonObject row = new JsonObject();
					row.addProperty("id", Long.parseLong(packet.id));
					row.addProperty("packetsid", packet.id);
					row.addProperty("amount", packet.amount.toPlainString());
					row.addProperty("number", packet.number);
					row.addProperty("opennumber", packet.opens.size());
					row.addProperty("type", packet.type);
					row.addProperty("custid", call.customer.id + "");
					row.addProperty("createtime", packet.createtime);
					rows.add(row);
					total = total.add(packet.amount);
					luck += packet.type == 1 ? 1 : 0;
				}
			}
			return records(rows, total, luck, call);
		});
	}

	private void registerFunds(ApiServer api) {
		on(api, "Chat/SpecialChat/getFundsChatAmount", call -> {
			Group group = member(call.param("chatid"), call.customer);
			Fund fund = fund(group);
			JsonObject data = new JsonObject();
			data.addProperty("chatid", group.id + "");
			data.addProperty("chatname", group.name);
			data.addProperty("chattype", group.chatType);
			data.addProperty("custid", group.creator + "");
			data.addProperty("amount", fund.amount.toPlainString());
			data.addProperty("leftAmount", fund.left.toPlainString());
			data.addProperty("_isadmin", group.creator == call.customer.id ? 1 : 0);
			return data;
		});
		on(api, "Chat/SpecialChat/contribut", call -> {
			Group group = manager(call.param("chatid"), call.customer);
			ask(group, money(call.param("amount")), group.members);
			return null;
		});
		on(api, "Chat/SpecialChat/doContribut", call -> {
			payShare(call.customer, call.param("contributid"), call.param("paypassword"), null);
			return null;
		});
		on(api, "Chat/SpecialChat/revenueList", call -> {
			JsonArray data = new JsonArray();
			for (Contribution contribution : fund(member(call.param("chatid"), call.customer)).contributions) {
				JsonArray details = new JsonArray();
				BigDecimal paid = BigDecimal.ZERO.setScale(2);
				for (Long member : new TreeSet<Long>(contribution.paid.keySet())) {
					Customer customer = mStore.customers.get(member);
					String time = contribution.paid.get(member);
					JsonObject detail = new JsonObject();
					detail.addProperty("contributid", contribution.id);
					detail.addProperty("chatid", contribution.group.id + "");
					detail.addProperty("custid", member + "");
					detail.addProperty("nickname", nickname(customer));
					detail.addProperty("amount", contribution.amount.toPlainString());
					detail.addProperty("status", time == null ? 0 : 1);
					detail.addProperty("createtime", contribution.createtime);
					detail.addProperty("updatetime", time == null ? "" : time);
					details.add(detail);
					paid = time == null ? paid : paid.add(contribution.amount);
				}
				JsonObject row = new JsonObject();
				row.addProperty("contributid", contribution.id);
				row.addProperty("chatid", contribution.group.id + "");
				row.addProperty("custid", contribution.group.creator + "");
				row.addProperty("amount", contribution.amount.toPlainString());
				row.addProperty("totalamount", paid.toPlainString());
				row.addProperty("createtime", contribution.createtime);
				row.add("detailList", details);
				data.add(row);
			}
			return data;
		});
		on(api, "Chat/SpecialChat/addChatFeeTurnover", call -> {
			Fund fund = fund(manager(call.param("chatid"), call.customer));
			Cost cost = new Cost();
			cost.id = (int) mStore.nextId();
			cost.direction = "1".equals(call.param("direction")) ? 1 : 2;
			cost.custid = call.customer.id;
			cost.amount = money(call.param("amount"));
			cost.content = call.param("content");
			cost.createtime = now();
			if (cost.content.isEmpty()) {
				throw new Refusal(1, "say what it is for");
			}
			BigDecimal left = cost.direction == 1 ? fund.left.add(cost.amount) : fund.left.subtract(cost.amount);
			if (left.signum() < 0) {
				throw new Refusal(1, "the group fund is short");
			}
			fund.left = left;
			fund.costs.add(0, cost);
			return null;
		});
		on(api, "Chat/SpecialChat/chatFeeTurnoverList", call -> {
			JsonArray data = new JsonArray();
			for (Cost cost : fund(member(call.param("chatid"), call.customer)).costs) {
				if (call.param("direction").equals(cost.direction + "")) {
					JsonObject row = new JsonObject();
					row.addProperty("id", cost.id);
					row.addProperty("chatid", call.param("chatid"));
					row.addProperty("custid", cost.custid + "");
					row.addProperty("amount", cost.amount.toPlainString());
					row.addProperty("direction", cost.direction + "");
					row.addProperty("content", cost.content);
					row.addProperty("createtime", cost.createtime);
					data.add(row);
				}
			}
			return data;
		});
		on(api, "Chat/SpecialChat/delChatFeeTurnover", call -> {
			Fund fund = fund(manager(call.param("chatid"), call.customer));
			for (Iterator<Cost> it = fund.costs.iterator(); it.hasNext();) {
				Cost cost = it.next();
				if (call.param("id").equals(cost.id + "")) {
					BigDecimal left = cost.direction == 1 ? fund.left.subtract(cost.amount) : fund.left.add(cost.amount);
					if (left.signum() < 0) {
						throw new Refusal(1, "the group fund is short");
					}
					fund.left = left;
					it.remove();
					return null;
				}
			}
			throw new Refusal(1, "no such record");
		});
	}

	private void registerCrowdfunds(ApiServer api) {
		on(api, "Purse/Crowdfund/createCrowdfund", call -> {
			Crowdfund fund = new Crowdfund();
			fund.amount = money(call.param("amount"));
			if (fund.amount.compareTo(MAX_CROWDFUND) > 0) {
				throw new Refusal(1, "a crowdfund asks for at most 10000");
			}
			fund.group = member(call.param("chatid"), call.customer);
			fund.id = (int) mStore.nextId();
			fund.creator = call.customer;
			fund.memo = call.param("memo");
			fund.createtime = now();
			mCrowdfunds.put(fund.id, fund);
			JsonObject data = new JsonObject();
			data.addProperty("fundid", fund.id + "");
			data.addProperty("amount", fund.amount.toPlainString());
			return data;
		});
		on(api, "Purse/Crowdfund/crowdfundInfo", call -> {
			Crowdfund fund = crowdfund(call);
			JsonArray list = new JsonArray();
			BigDecimal paid = BigDecimal.ZERO.setScale(2);
			Turnover max = null;
			for (Turnover gift : fund.gifts) {
				max = max == null || gift.amount.compareTo(max.amount) > 0 ? gift : max;
				paid = paid.add(gift.amount);
			}
			for (Turnover gift : fund.gifts) {
				JsonObject row = new JsonObject();
				row.addProperty("id", gift.id);
				row.addProperty("fundid", fund.id);
				row.addProperty("custid", gift.other.id + "");
				row.addProperty("nickname", nickname(gift.other));
				row.addProperty("amount", gift.amount.toPlainString());
				row.addProperty("createtime", gift.createtime);
				row.addProperty("ismax", gift == max ? 1 : 0);
				list.add(row);
			}
			JsonObject data = new JsonObject();
			data.addProperty("fundid", fund.id);
			data.addProperty("custid", fund.creator.id + "");
			data.addProperty("nickname", nickname(fund.creator));
			data.addProperty("chatid", fund.group.id + "");
			data.addProperty("memo", fund.memo);
			data.addProperty("amount", fund.amount.toPlainString());
			data.addProperty("fundamount", paid.toPlainString());
			data.addProperty("createtime", fund.createtime);
			data.addProperty("sosstatus", fund.sosstatus);
			data.add("list", list);
			return data;
		});
		on(api, "Purse/Crowdfund/sosTransfer", call -> {
			Crowdfund fund = crowdfund(call);
			if (fund.creator == call.customer) {
				throw new Refusal(1, "this crowdfund is your own");
			}
			if (fund.sosstatus == 1) {
				throw new Refusal(1, "this crowdfund is complete");
			}
			checkPayPassword(purse(call.customer), call.param("paypassword"), 2610);
			BigDecimal amount = money(call.param("amount"));
			pay(call.customer, amount, 2605, "众筹", fund.memo, fund.creator);
			Turnover gift = move(fund.creator, amount, "众筹", fund.memo, call.customer);
			fund.gifts.add(gift);
			BigDecimal paid = BigDecimal.ZERO;
			for (Turnover each : fund.gifts) {
				paid = paid.add(each.amount);
			}
			fund.sosstatus = paid.compareTo(fund.amount) >= 0 ? 1 : 0;
			return null;
		});
	}

	/** Asks each of members to pay amount into the group's fund; the request's id. */
	synchronized int ask(Group group, BigDecimal amount, Iterable<Long> members) {
		Contribution contribution = new Contribution();
		contribution.id = (int) mStore.nextId();
		contribution.group = group;
		contribution.amount = amount;
		contribution.createtime = now();
		for (Long member : members) {
			contribution.paid.put(member, null);
		}
		fund(group).contributions.add(0, contribution);
		mContributions.put(contribution.id, contribution);
		return contribution.id;
	}

	/** The customer pays their share of a request into the fund of its group, or of group only. */
	synchronized void payShare(Customer customer, String contributid, String paypassword, Group only) throws Refusal {
		settle(customer);
		Contribution contribution = mContributions.get(count(contributid));
		if (contribution == null || !contribution.paid.containsKey(customer.id)
				|| only != null && contribution.group != only) {
			throw new Refusal(1, "no such contribution for you");
		}
		if (contribution.paid.get(customer.id) != null) {
			throw new Refusal(1, "you paid this already");
		}
		checkPayPassword(purse(customer), paypassword, 2610);
		pay(customer, contribution.amount, 2605, "群基金", contribution.group.name, null);
		contribution.paid.put(customer.id, now());
		Fund fund = fund(contribution.group);
		fund.amount = fund.amount.add(contribution.amount);
		fund.left = fund.left.add(contribution.amount);
	}

	/** Credits the customer's charges that Alipay holds as paid in full. */
	private void settle(Customer customer) {
		for (Iterator<Turnover> it = mOrders.values().iterator(); it.hasNext();) {
			Turnover order = it.next();
			String fee = PayTask.paidFee(order.tradeno);
			if (order.other == customer && fee != null && new BigDecimal(fee).compareTo(order.amount) == 0) {
				it.remove();
				move(customer, order.amount, "充值", "支付宝", null).tradeno = order.tradeno;
			}
		}
	}

	private Purse purse(Customer customer) {
		Purse purse = mPurses.get(customer.id);
		if (purse == null) {
			purse = new Purse();
			mPurses.put(customer.id, purse);
		}
		return purse;
	}

	/** Adds amount (negative for money out) to the customer's balance, as a new turnover record. */
	private Turnover move(Customer customer, BigDecimal amount, String subject, String memo, Customer other) {
		Purse purse = purse(customer);
		purse.balance = purse.balance.add(amount);
		Turnover t = new Turnover();
		t.id = mStore.nextId();
		t.tradeno = t.id + "";
		t.subject = subject;
		t.memo = memo;
		t.amount = amount;
		t.left = purse.balance;
		t.other = other;
		t.createtime = now();
		purse.turnover.add(0, t);
		return t;
	}

	/** Takes amount from the customer's balance, refused with shortStatus when it is short. */
	private Turnover pay(Customer customer, BigDecimal amount, int shortStatus, String subject, String memo,
			Customer other) throws Refusal {
		if (purse(customer).balance.compareTo(amount) < 0) {
			throw new Refusal(shortStatus, "your balance is short");
		}
		return move(customer, amount.negate(), subject, memo, other);
	}

	private static void checkPayPassword(Purse purse, String paypassword, int wrongStatus) throws Refusal {
		if (purse.payPassword == null) {
			throw new Refusal(1, "set a pay password first");
		}
		if (!purse.payPassword.equals(paypassword)) {
			throw new Refusal(wrongStatus, "wrong pay password");
		}
	}

	/** Refuses the call unless sign is md5(md5(phone + "_" + time)) for the caller's phone, as the app signs. */
	private static void checkSign(ApiServer.Call call) throws Refusal {
		if (!Store.md5(Store.md5(call.customer.phone + "_" + call.param("time"))).equals(call.param("sign"))) {
			throw new Refusal(1, "bad sign");
		}
	}

	private void checkCard(ApiServer.Call call) throws Refusal {
		if (!call.param("bankcard").matches("[0-9]{16,19}")) {
			throw new Refusal(1, "wrong bank card number");
		}
		if (call.param("accountname").isEmpty()) {
			throw new Refusal(1, "enter the account's name");
		}
		if (purse(call.customer).bankCard != null) {
			throw new Refusal(1, "a bank card is bound already");
		}
	}

	private Customer customer(String id) {
		try {
			return mStore.customers.get(Long.parseLong(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The group, refused unless the customer is in it. */
	private Group member(String chatid, Customer customer) throws Refusal {
		Group group = null;
		try {
			group = mStore.groups.get(Long.parseLong(chatid));
		} catch (NumberFormatException e) {
			// no such group
		}
		if (group == null || !group.members.contains(customer.id)) {
			throw new Refusal(1, "you are not in this group");
		}
		return group;
	}

	/** The group, refused unless the customer manages it. */
	private Group manager(String chatid, Customer customer) throws Refusal {
		Group group = member(chatid, customer);
		if (group.creator != customer.id) {
			throw new Refusal(1, "only the group's manager may do this");
		}
		return group;
	}

	private Fund fund(Group group) {
		Fund fund = mFunds.get(group.id);
		if (fund == null) {
			fund = new Fund();
			mFunds.put(group.id, fund);
		}
		return fund;
	}

	/** The crowdfund, refused unless the caller is in its group. */
	private Crowdfund crowdfund(ApiServer.Call call) throws Refusal {
		Crowdfund fund = mCrowdfunds.get(count(call.param("fundid")));
		if (fund == null) {
			throw new Refusal(1, "no such crowdfund");
		}
		member(fund.group.id + "", call.customer);
		return fund;
	}

	/** The packet, refused unless the caller sent it or may open it. */
	private Packet packet(ApiServer.Call call) throws Refusal {
		Packet packet = mPackets.get(call.param("packetsid"));
		boolean seen = packet != null && (packet.sender == call.customer
				|| packet.chatType == 1 && packet.targetId == call.customer.id
				|| packet.chatType == 2 && mStore.groups.get(packet.targetId).members.contains(call.customer.id));
		if (!seen) {
			throw new Refusal(1, "no such red packet");
		}
		return packet;
	}

	/** The packets, newest first. */
	private List<Packet> packets() {
		List<Packet> packets = new ArrayList<Packet>(mPackets.values());
		packets.sort((a, b) -> Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
		return packets;
	}

	private static Open opened(Packet packet, Customer customer) {
		for (Open open : packet.opens) {
			if (open.customer == customer) {
				return open;
			}
		}
		return null;
	}

	/** The first of the largest shares of a luck packet that is all taken, else null. */
	private static Open luckiest(Packet packet) {
		Open luckiest = null;
		if (packet.type == 1 && packet.shares.isEmpty()) {
			for (Open open : packet.opens) {
				luckiest = luckiest == null || open.amount.compareTo(luckiest.amount) > 0 ? open : luckiest;
			}
		}
		return luckiest;
	}

	/** What the app reads of a packet when it is picked or opened. */
	private JsonObject packetInfo(Packet packet, Customer customer) {
		JsonObject info = new JsonObject();
		BigDecimal opened = BigDecimal.ZERO.setScale(2);
		JsonArray list = new JsonArray();
		for (Open open : packet.opens) {
			opened = opened.add(open.amount);
			JsonObject row = new JsonObject();
			row.addProperty("custid", open.customer.id + "");
			row.addProperty("nickname", nickname(open.customer));
			row.addProperty("amount", open.amount.toPlainString());
			row.addProperty("isluck", luckiest(packet) == open ? 1 : 0);
			row.addProperty("time", open.time);
			row.addProperty("thankswords", open.thankswords);
			list.add(row);
		}
		info.addProperty("packetsid", packet.id);
		info.addProperty("custid", packet.sender.id + "");
		info.addProperty("nickname", nickname(packet.sender));
		info.addProperty(packet.chatType == 2 ? "chatid" : "tcustid", packet.targetId);
		info.addProperty("blessing", packet.blessing);
		info.addProperty("amount", packet.amount.toPlainString());
		info.addProperty("type", packet.type);
		info.addProperty("number", packet.number);
		info.addProperty("opennumber", packet.opens.size());
		info.addProperty("openamount", opened.toPlainString());
		info.addProperty("leftnum", packet.shares.size());
		info.addProperty("expired", 0);
		// how long it took to be all taken, in milliseconds
		long last = packet.opens.isEmpty() ? 0 : packet.opens.get(packet.opens.size() - 1).millis;
		info.addProperty("spendtime", packet.shares.isEmpty() ? last - packet.millis : 0);
		info.addProperty("createtime", packet.createtime);
		Open mine = opened(packet, customer);
		JsonObject data = new JsonObject();
		data.addProperty("isOpened", mine == null ? 0 : 1);
		data.addProperty("pickAmount", mine == null ? "" : mine.amount.toPlainString());
		data.add("redPacketsInfo", info);
		data.add("packetsOpenList", list);
		return data;
	}

	private static JsonObject records(List<JsonObject> rows, BigDecimal total, int luck, ApiServer.Call call) {
		JsonObject data = new JsonObject();
		data.addProperty("myPacketsNum", rows.size());
		data.addProperty("myPacketsLuckNum", luck);
		data.addProperty("myPacketsTotalAmount", total.toPlainString());
		data.add("myPacketsList", page(rows, call));
		return data;
	}

	/** The page of rows that pageIndex (from 1) and pageSize ask for. */
	private static JsonArray page(List<JsonObject> rows, ApiServer.Call call) {
		int index = Math.max(1, count(call.param("pageIndex")));
		int size = Math.max(1, count(call.param("pageSize")));
		JsonArray page = new JsonArray();
		for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) {
			page.add(rows.get(i));
		}
		return page;
	}

	static BigDecimal money(String text) throws Refusal {
		try {
			BigDecimal value = new BigDecimal(text.trim());
			if (value.signum() > 0 && value.scale() <= 2) {
				return value.setScale(2);
			}
		} catch (NumberFormatException e) {
			// not a number
		}
		throw new Refusal(1, "enter an amount");
	}

	private static int count(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String nickname(Customer customer) {
		return customer == null || !customer.profile.has("nickname") ? "" : customer.profile.get("nickname").getAsString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
