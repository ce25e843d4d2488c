/*
 * Builds a WeChat pay request from intent extras (nonce, prepay id, partner id, signature,
 * timestamp), hands it to the WeChat app and closes at once. onCreate reads the extras, and then
 * genPayReq fills in and sends the request.
 */
package com.syrenex.xuyuanchi.wxpay;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayActivity extends Activity {

	PayReq req;

	private String time = "";
	private String noncestr = "";
	private String sign = "";
	private String partner_id = "";
	private String prepay_id = "";

	/**
	 * Created in a field initializer with no app id; registerApp supplies the id before sending.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// A missing extra returns null and replaces the empty-string default.
		noncestr = getIntent().getStringExtra("noncestr");
		prepay_id = getIntent().getStringExtra("prepay_id");
		partner_id = getIntent().getStringExtra("partner_id");
		sign = getIntent().getStringExtra("sign");
		time = getIntent().getStringExtra("time");

		req = new PayReq();
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		genPayReq();
	}

	private void genPayReq() {
		req.appId = "WX_APP_ID_PLACEHOLDER";
		req.partnerId = partner_id;
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = noncestr;
		req.timeStamp = time;
		// The signature is passed through unchanged, so it has to match these exact field values
		// as they are sent, including the fixed package value.
		req.sign = sign;

		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		msgApi.sendReq(req);
		finish();
	}

	private long genTimeStamp() {
		// Converts milliseconds to whole seconds, e.g. 1500999 ms gives 1500.
		return System.currentTimeMillis() / 1000;
	}
}
