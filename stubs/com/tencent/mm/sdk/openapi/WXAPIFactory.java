/*
 * Stand-in for the WeChat Open SDK's WXAPIFactory (a billing SDK that no registry serves).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI(context);
	}
}
