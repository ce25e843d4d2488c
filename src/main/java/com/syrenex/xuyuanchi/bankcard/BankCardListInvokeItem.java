/*
 * Requests the list of bank names with the customer id and token. It parses the reply's data array
 * into a list of strings for BankCardHandle.getBankCardList.
 */
package com.syrenex.xuyuanchi.bankcard;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardListInvokeItem extends BaseHttpInvokeItem {

    public BankCardListInvokeItemResult getOutPut() {
        return (BankCardListInvokeItemResult) GetResultObject();
    }
    
    public BankCardListInvokeItem() {
        StringBuilder url = new StringBuilder();
        url.append(APIConfiguration.getBaseUrl()).append("Communal/Bank/bankList?")
            .append(APIConfiguration.getCustIdAndToken());
        SetUrl(url.toString());
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        BankCardListInvokeItemResult result = new BankCardListInvokeItemResult();
        try {
            JSONObject json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONArray array = json.optJSONArray("data");
            // A missing or empty data array returns early, leaving cardList empty but not null.
            // BankListActivity then shows an empty list rather than an error.
            if(null == array || array.length() <= 0) return result;
            int size = array.length();
            for(int i=0;i<size;i++) {
                // optString turns each array element into text, so a non-string entry such as a
                // number still produces a name.
                result.cardList.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class BankCardListInvokeItemResult extends HttpInvokeResult {
        /**
         * Created with the result, so the parser can add to it straight away and readers never see
         * null.
         */
        public ArrayList<String> cardList = new ArrayList<String>();
    }
    
}
