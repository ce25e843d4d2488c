/*
 * Registers or unregisters the device number for the logged-in session, chosen by one boolean.
 * Both paths send the same deviceno parameter and append custid/token to the query; only the
 * endpoint name differs. DeserializeResult reads status and msg as the other items do.
 */
package com.syrenex.xuyuanchi.invokeitems.login;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册或注销设备号
 *
 */
public class RegOrCancelDeviceNoInvokeItem extends HttpInvokeItem {
	public class RegDeviceNoInvokeItemResult {
		public int status;
		public String msg;
		public long timeStamp;
	}

	public RegDeviceNoInvokeItemResult getOutput() {
		return (RegDeviceNoInvokeItemResult) GetResultObject();
	}

	/**
	 * @param is_cancel 判断是否是注销设备操作
	 */
	public RegOrCancelDeviceNoInvokeItem(boolean is_cancel) {
		String pattern;
		// True selects Chat/Chat/unregDeviceNo and false Chat/Chat/regDeviceNo; the base URL is
		// prefixed afterwards.
		if (is_cancel) {
			pattern = "Chat/Chat/unregDeviceNo?"+
					APIConfiguration.getCustIdAndToken();
		} else {
			pattern = "Chat/Chat/regDeviceNo?"+
					APIConfiguration.getCustIdAndToken();
		}
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("deviceno", "");
		SetRequestParams(mRequestParams);

		String url = APIConfiguration.getBaseUrl() + pattern;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		RegDeviceNoInvokeItemResult result = new RegDeviceNoInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
		} catch (JSONException e) {
			// Parse errors are printed; the result keeps status 0 and msg null.
			e.printStackTrace();
		}
		return result;
	}
}
