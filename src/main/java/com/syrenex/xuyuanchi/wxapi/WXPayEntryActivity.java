/*
 * Receives the WeChat SDK's payment callback, shows a toast for the outcome and broadcasts cancel
 * or success to the rest of the app before closing. The launching or relaunching intent is passed
 * to the SDK in onCreate and onNewIntent, and the SDK then calls onResp with the result.
 */
package com.syrenex.xuyuanchi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.R;

//微信支付回调
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The api is created before handleIntent, and onNewIntent relies on it already existing.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest intent
		// instead of the original launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode -2 is handled as cancel and 0 as success; the broadcast extra pay_result_type is
		// 1 for cancel and 0 for success, while any other code only toasts errStr, if present, and
		// sends no broadcast.
		if (resp.errCode == -2) {
			Toast.makeText(this, getResources().getString(R.string.cancel_pay),
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent(BroadcastAction.PAY_ASSISTANT_ACTION);
			intent.putExtra("pay_result_type", 1);
			this.sendBroadcast(intent);
		} else if (resp.errCode == 0) {
			Toast.makeText(this, getResources().getString(R.string.success_pay),
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent(BroadcastAction.PAY_ASSISTANT_ACTION);
			intent.putExtra("pay_result_type", 0);
			this.sendBroadcast(intent);
		} else if (!TextUtils.isEmpty(resp.errStr)) {
			Toast.makeText(this, resp.errStr, Toast.LENGTH_SHORT).show();
		}

		// Runs for every outcome, so the activity closes after each callback.
		finish();
	}
}
