/*
 * Fetches the subject names used to filter turnover records and parses the reply's data array into
 * a list of strings. The URL is fixed at construction, DeserializeResult runs once the base class
 * has the response, and getOutput returns the parsed result.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSubjectListInvokItem extends HttpInvokeItem {

    public GetSubjectListInvokItemResult getOutput() {
        return (GetSubjectListInvokItemResult) GetResultObject();
    }

    public GetSubjectListInvokItem() {
        // Only the customer id and token are sent, so every call uses the same URL.
        String url = APIConfiguration.getBaseUrl()
                + "Purse/Purse/subjectList?"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String text) throws Exception {
        GetSubjectListInvokItemResult getSubjectListInvokItemResult = new GetSubjectListInvokItemResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(text);
            getSubjectListInvokItemResult.status = jsonObject.optInt("status");
            getSubjectListInvokItemResult.msg = jsonObject.optString("msg");
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if(jsonArray != null){
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    // optString turns each element into text, so non-string elements are stored in
                    // their string form.
                    getSubjectListInvokItemResult.arrayList.add(jsonArray.optString(i));

                }
            }
        } catch (JSONException e) {
            // A malformed reply is logged and the result is returned with whatever was read before
            // the error.
            e.printStackTrace();
        }
        return getSubjectListInvokItemResult;
    }

    public class GetSubjectListInvokItemResult extends HttpInvokeResult {


        /**
         * Never null; it is empty when data is missing or is not an array.
         */
        public ArrayList<String> arrayList = new ArrayList<String>();


    }

}
