/*
 * Changes the customer's login password by sending the old password, the new password and its
 * confirmation as query parameters. The server's reply is reduced to status and message. getOutput
 * returns what DeserializeResult stored.
 */
package com.syrenex.xuyuanchi.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONObject;

public class UpdatePwdInvokItem extends HttpInvokeItem{
    public class UpdatePwdInvokItemResult{
        public int status;
        public String msg;
        public long timeStamp;
    }

    public UpdatePwdInvokItemResult getOutput(){
        return (UpdatePwdInvokItemResult)GetResultObject();
    }

    public UpdatePwdInvokItem(String old_password,String new_password,String confirm_password)
    {
        // Each password is URL-encoded on its own, so characters such as '&' or '=' cannot break
        // the query. The credentials are appended last.
        String url= APIConfiguration.getBaseUrl()+
                "Cust/Cust/updatePwd?oldpassword="+StringUtils.encodeParams(old_password)
                +"&newpassword="+StringUtils.encodeParams(new_password)
                +"&passwordconfirm="+StringUtils.encodeParams(confirm_password)+"&"+APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }
    @Override
    protected Object DeserializeResult(String response) throws Exception {
        UpdatePwdInvokItemResult result = new UpdatePwdInvokItemResult();
        // There is no catch here, so a reply that is not JSON throws to the caller and no result
        // is stored.
        JSONObject root = new JSONObject(response);
        result.status=root.optInt("status");
        result.msg=root.optString("msg");
        return result;
    }

}
