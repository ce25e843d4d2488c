/*
 * Saves a single profile field by name and value for the current customer and reads back the
 * status and message from the JSON reply.
 */
package com.syrenex.xuyuanchi.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoInvokItem extends HttpInvokeItem{
    public class UpdateInfoInvokItemResult{
        public int status;
        public String msg;
    }
    public UpdateInfoInvokItem(String field,String value){
        // Only the value is URL-encoded, so the field name must already be URL-safe, or the query
        // will be split or corrupted.
        String url= APIConfiguration.getBaseUrl()+"Cust/Cust/saveCustInfoByField?field="+field+"&value="+ StringUtils.encodeParams(value)+"&"+APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }
    public UpdateInfoInvokItemResult getOutput(){
        return (UpdateInfoInvokItemResult)this.GetResultObject();
    }
    @Override
    protected Object DeserializeResult(String response) throws Exception {
        UpdateInfoInvokItemResult result=new UpdateInfoInvokItemResult();
        try{
            JSONObject root=new JSONObject(response);
            result.status=root.optInt("status");
            result.msg=root.optString("msg");
        }catch(JSONException e){
            // A malformed reply is rethrown unchanged, so the parse error reaches the base class
            // instead of producing a result.
            throw e;
        }
        return result;
    }
}
