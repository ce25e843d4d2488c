/*
 * Resets a password using the mobile number, an SMS verification code and the new password, sent
 * by POST. The request carries a time in seconds and a sign built from the number and the time.
 * DeserializeResult reads status and msg, defaulting to 0 and an empty string for missing keys.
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
 * 忘记密码
 *
 */
public class ForgetPwdInvokeItem extends  HttpInvokeItem{
	public class ForgetPwdInvokeItemResult{
		public int status;
		public String msg;
	}
	public ForgetPwdInvokeItemResult getOutput(){
		return (ForgetPwdInvokeItemResult)GetResultObject();
	}
	/**
	 * 构造函数
	 * @param mobile_phone
	 * @param phone_validate_code
	 * @param new_password
	 */
	public ForgetPwdInvokeItem(String mobile_phone,String phone_validate_code,String new_password){
		String time=DateUtils.getCurrentSeconds()+"";
		// Only the number and the time go into the sign; the code and the new password are not
		// part of it.
		String sign=Utils.md5(Utils.md5(mobile_phone+"_"+time));
		String url=APIConfiguration.getBaseUrl()+"Cust/Init/updatePwd?";
		HashMap<String, String> mRequestParams=new HashMap<String, String>();
		mRequestParams.put("username", mobile_phone);
		mRequestParams.put("password", new_password);
		mRequestParams.put("vercode", phone_validate_code);
		mRequestParams.put("time", time);
		mRequestParams.put("sign", sign);
		SetRequestParams(mRequestParams);
		// POST is set here, as in login and captcha; register and check-mobile set no method.
		SetMethod("POST");
		SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String responseBody) {
		ForgetPwdInvokeItemResult result=new ForgetPwdInvokeItemResult();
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
