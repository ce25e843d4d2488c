/*
 * Requests a new SMS verification code for a mobile number by POSTing the number, a template id,
 * the current seconds and a sign of the number and time. DeserializeResult reads only status and
 * msg from the reply.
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
 *  请求Web网络接口：重新获取验证码
 *
 */
public class ResendCaptchaInvokeItem extends  HttpInvokeItem{
	public class ResendCaptchaResult{
		public int status;
		public String msg;
		public String vercode="";
	}
	public ResendCaptchaResult getOutput(){
		return (ResendCaptchaResult)GetResultObject();
	}
	
	public ResendCaptchaInvokeItem(String mobilePhone,int tplid){
		String time=DateUtils.getCurrentSeconds()+"";
		String url=APIConfiguration.getBaseUrl()+"Cust/Init/sendSmsCode?";
		HashMap<String, String> mRequestParams=new HashMap<String, String>();
		mRequestParams.put("username", mobilePhone);
		mRequestParams.put("time", time);
		// tplid is sent as decimal text, e.g. 2 becomes "2", and it is not part of the sign.
		mRequestParams.put("tplid", tplid+"");
		mRequestParams.put("sign",Utils.md5(Utils.md5(mobilePhone+"_"+time)) );
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ResendCaptchaResult result=new ResendCaptchaResult();
		try {
			JSONObject jsonObject=new JSONObject(responseBody);
			result.status=jsonObject.optInt("status");
			result.msg=jsonObject.optString("msg");
		} catch (JSONException e) {
			// A parse failure is printed; the result then has status 0 and msg null.
			e.printStackTrace();
		}
		return result;
	}

}
