package com.syrenex.xuyuanchi.activity.alipay;

/**
 * Merchant identity constants. The final class holds only static fields.
 */
public final class Keys {
	// 商户PID
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";

	// 商户收款账号
	public static final String DEFAULT_SELLER = "seller@shop.example";


}
