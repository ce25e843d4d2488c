/*
 * Stand-in for the Alipay SDK's PayTask (a billing SDK that no registry serves). There is no
 * Alipay here to pay with: pay answers unpaid (resultStatus 4000) and keeps no payment. Only a
 * test's own call to payNext() makes the next pay answer paid (9000); that payment, the order's
 * out_trade_no with its total_fee, is then kept as Alipay's record of the trade, which the API
 * stand-in asks (paidFee) before it credits a charge. No key is made and no signature is checked.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

	private static volatile boolean sPayNext;
	/** The total_fee paid for each out_trade_no. */
	private static final Map<String, String> sPaid = new ConcurrentHashMap<String, String>();

	public PayTask(Activity activity) {
	}

	/** Pays the order described by orderInfo (key="value" pairs joined by &). */
	public String pay(String orderInfo) {
		if (!sPayNext) {
			return "resultStatus={4000};memo={not paid};result={}";
		}
		sPayNext = false;
		String tradeNo = field(orderInfo, "out_trade_no");
		String fee = field(orderInfo, "total_fee");
		if (tradeNo == null || fee == null) {
			return "resultStatus={4000};memo={no order};result={}";
		}
		sPaid.put(tradeNo, fee);
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	/** Makes the next pay answer paid. Only a test calls this. */
	public static void payNext() {
		sPayNext = true;
	}

	/** The total_fee paid for the order, or null when it was not paid. */
	public static String paidFee(String outTradeNo) {
		return sPaid.get(outTradeNo);
	}

	private static String field(String orderInfo, String key) {
		Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : null;
	}
}
