/*
 * Asks whether a mobile number is already registered, signing the request with the number and the
 * current time in seconds. The constructor builds the signed parameters. DeserializeResult maps
 * the reply's status and msg into the result that getOutput returns.
 */
package com.syrenex.xuyuanchi.invokeitems.login;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.utilities.DateUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求Web网络接口：检查手机号是否已注册
 *
 */
public class CheckMobileInvokeItem extends  HttpInvokeItem{
	public class CheckMobileInvokeItemResult{
		public int status;
		public String msg;
	}
	public CheckMobileInvokeItemResult getOutput(){
		return (CheckMobileInvokeItemResult)GetResultObject();
	}
	/**
	 * 构造函数
	 * @param mobile_phone
	 */
	public CheckMobileInvokeItem(String mobile_phone){
		String time=DateUtils.getCurrentSeconds()+"";
		// The sign is Utils.md5 applied twice to the number, an underscore and the seconds, e.g.
		// md5(md5("13800000000_100")) for time 100. It is computed from the same time string that
		// is sent as the time parameter.
		String sign=Utils.md5(Utils.md5(mobile_phone+"_"+time));
		// No custid/token string is appended to this URL.
		String url=APIConfiguration.getBaseUrl()+"Cust/Init/checkUserExist?";
		HashMap<String, String> mRequestParams=new HashMap<String, String>();
		mRequestParams.put("username", mobile_phone);
		mRequestParams.put("time", time);
		mRequestParams.put("sign", sign);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String responseBody) {
		CheckMobileInvokeItemResult result=new CheckMobileInvokeItemResult();
		try {
			JSONObject jsonObject=new JSONObject(responseBody);
			result.status=jsonObject.optInt("status");
			result.msg=jsonObject.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
