/*
 * Logs in with a mobile number and password, POSTing a time-and-number sign with a fixed logintype
 * of 1. DeserializeResult does more than parse. When the reply has a data object, it first stores
 * custid, token and auth in the application singleton, then builds the user entity from the same
 * object for getOutput to return.
 */
package com.syrenex.xuyuanchi.invokeitems.login;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.utilities.DateUtils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.serializations.QYXUserSerializer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求Web网络接口：登录
 *
 */
public class LoginInvokItem extends  HttpInvokeItem{
	
	/**
	 * 登录结果实体类
	 *
	 */
	public class LoginInvokItemResult{
		public int status;
		public String msg;
	    /**
	     * Stays null when the reply has no data object or parsing fails.
	     */
	    public QYXUserEntity user;
	}
	public LoginInvokItemResult getOutput(){
		return (LoginInvokItemResult)GetResultObject();
	}
	/**
	 * 构造函数
	 */
	public LoginInvokItem(final String mobilePhone, final String pwd){
		String time=DateUtils.getCurrentSeconds()+"";
		String sign=Utils.md5(Utils.md5(mobilePhone+"_"+time));
		String url=APIConfiguration.getBaseUrl()+"Cust/Init/login?";
		HashMap<String,String> mRequestParams=new HashMap<String,String>();
		mRequestParams.put("username", mobilePhone);
		mRequestParams.put("password", pwd);
		mRequestParams.put("time", time);
		mRequestParams.put("sign", sign);
		mRequestParams.put("logintype", "1");
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String responseBody) {	
		LoginInvokItemResult result=new LoginInvokItemResult();
		try {
			JSONObject jsonObject=new JSONObject(responseBody);
			result.status=jsonObject.optInt("status");
			result.msg=jsonObject.optString("msg");
			JSONObject js= jsonObject.optJSONObject("data");
			if(js!=null)
			{
				// Credentials are stored before the user is deserialized, so they are kept even if
				// building the user then fails; missing keys are stored as empty strings.
				QYXApplication.getInstance().setLoginInfo(js.optString("custid"), js.optString("token"), js.optString("auth"));
				result.user = QYXUserSerializer.deserializeUser(js);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
