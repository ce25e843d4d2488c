/*
 * Stand-in for the WeChat Open SDK's IWXAPI (a billing SDK that no registry serves). There is no
 * WeChat here to pay with: sendReq answers each request unpaid, the way WeChat answers, by
 * opening the app's <package>.wxapi.WXPayEntryActivity with the answer in its Intent, and
 * handleIntent hands the answer such an Intent carries to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class IWXAPI {
	private static final String ERR_CODE = "wxapi_errcode";
	private static final String ERR_STR = "wxapi_errstr";

	private final Context mContext;

	IWXAPI(Context context) {
		mContext = context;
	}

	public void registerApp(String appId) {
	}

	public void sendReq(BaseReq req) {
		Intent answer = new Intent();
		answer.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
		answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		answer.putExtra(ERR_CODE, -1);
		answer.putExtra(ERR_STR, "not paid");
		mContext.startActivity(answer);
	}

	public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(ERR_CODE)) {
			return;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(ERR_CODE, -1);
		resp.errStr = intent.getStringExtra(ERR_STR);
		handler.onResp(resp);
	}
}
