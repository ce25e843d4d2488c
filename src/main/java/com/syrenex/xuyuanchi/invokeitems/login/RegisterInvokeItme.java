/*
 * Registers a new account from a mobile number, password, nickname and SMS code, signed with the
 * number and the current seconds. On success, the reply's data object logs the session in by
 * handing custid, token and auth to the application singleton. The same object also becomes the
 * user entity in the result. JSON errors go to Logcat as well as being printed.
 */
package com.syrenex.xuyuanchi.invokeitems.login;

import android.util.Log;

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
 * 注册
 *
 */
public class RegisterInvokeItme extends HttpInvokeItem {
	public class RegisterInvokeItmeResult {
		public int status;
		public String msg;
		/**
		 * Pre-filled with an empty entity, so the field is not null when the reply has no data
		 * object.
		 */
		public QYXUserEntity mQYXUserEntity=new QYXUserEntity();
	}	
	public RegisterInvokeItmeResult getOutput() {
		return (RegisterInvokeItmeResult) GetResultObject();
	}

	public RegisterInvokeItme(String mobile_phone, String pwd, String nickname,
			String phone_validate_code) {
		String time = DateUtils.getCurrentSeconds()+"";
		String url = APIConfiguration.getBaseUrl() + "Cust/Init/register?";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("username", mobile_phone);
		mRequestParams.put("password", pwd);
		mRequestParams.put("nickname", nickname);
		mRequestParams.put("vercode", phone_validate_code);
		mRequestParams.put("time", time);
		mRequestParams.put("sign", Utils.md5(Utils.md5(mobile_phone + "_"
				+ time)));
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		RegisterInvokeItmeResult result = new RegisterInvokeItmeResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			if(jsonObject.has("data")){
				// has() is true even when data is JSON null or not an object; optJSONObject then
				// returns null and the branch below is skipped.
				JSONObject js= jsonObject.optJSONObject("data");
				if(js!=null){
					QYXApplication.getInstance().setLoginInfo(js.optString("custid"), js.optString("token"), js.optString("auth"));
					result.mQYXUserEntity= QYXUserSerializer.deserializeUser(js);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException:",""+e.toString());
		}
		return result;
	}
}
