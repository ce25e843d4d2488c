/*
 * Turns a scanned API URL into an HTTP request item and parses the server's JSON reply into a
 * status, a message, the data object and its controller name. CaptureActivity builds the item,
 * sends it and reads getOutPut in the callback.
 */
package com.syrenex.xuyuanchi.zxing;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureInvokeItem extends BaseHttpInvokeItem {

    public class CaptureInvokeItemResult extends HttpInvokeResult {
        public JSONObject body;
        public String controller;
    }
    
    public CaptureInvokeItemResult  getOutPut(){
        
        return (CaptureInvokeItemResult)GetResultObject();
    }
    
    public CaptureInvokeItem(String scanUrl){
        
       
        // Parameters are appended starting with "&", not "?", so the scanned URL has to carry a
        // query already, e.g. "…/x?a=1" becomes "…/x?a=1&isself=1&…".
        SetUrl(scanUrl+"&isself=1&"+APIConfiguration.getCustIdAndToken());
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        CaptureInvokeItemResult result = new CaptureInvokeItemResult();
        try {
            JSONObject json = new JSONObject(responseBody);

            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONObject jsonObject = json.optJSONObject("data");
            // body and controller stay null when the reply has no data object; a JSON parse error
            // returns a result with only default fields.
            if(jsonObject!=null){
                result.body = jsonObject;
                result.controller = jsonObject.optString("controller");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

}
