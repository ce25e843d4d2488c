/*
 * Resets the payment password using a verification code and a signed timestamp. The verification
 * code, time, signature, an empty old password and the credentials go in the query string, while
 * the new password is sent as a POST parameter. The reply is read for status and message only.
 */
package com.syrenex.xuyuanchi.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.utilities.DateUtils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONObject;

public class ResetPayPwdInvokItem extends HttpInvokeItem{
    public class ResetPayPwdInvokItemResult{
        public int status;
        public String msg;
        public long timeStamp;
    }

    public ResetPayPwdInvokItemResult getOutput(){
        return (ResetPayPwdInvokItemResult)GetResultObject();
    }
    public ResetPayPwdInvokItem(String paypassword,String verCode){
        // Current time in seconds, sent as "time" so the server can rebuild the same signature.
        String timeStamp=String.valueOf(DateUtils.getCurrentSeconds());
        // The signature is md5 applied twice to "phone_time", so for time 1000 the input string is
        // the phone number followed by "_1000".
        String sign=Utils.md5(Utils.md5(QYXApplication.getUserMobilePhone()+"_"+timeStamp));

        // Only the verification code is URL-encoded, and "oldpwd" is deliberately sent empty for a
        // reset.
        String url= APIConfiguration.getBaseUrl()+"Purse/Purse/resetPayPwd?vercode="+StringUtils.encodeParams(verCode)+
                "&time="+timeStamp+
                "&sign="+sign+
                "&oldpwd=&"+APIConfiguration.getCustIdAndToken();
        SetUrl(url);
        // The new password travels in the request body rather than the URL.
        GetRequestParams().put("newpwd", paypassword);
        SetMethod("POST");
    }
    @Override
    protected Object DeserializeResult(String response) throws Exception {
        ResetPayPwdInvokItemResult result=new ResetPayPwdInvokItemResult();
        JSONObject root =new JSONObject(response);
        result.status=root.optInt("status");
        result.msg=root.optString("msg");

        return result;
    }

}
