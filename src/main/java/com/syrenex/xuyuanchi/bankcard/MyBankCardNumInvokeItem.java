/*
 * Builds the bank-card query URL and turns the JSON reply into a result holding status, msg and
 * the bank card number, bank name and account name. The card fields are set only when the reply's
 * data object has both a bank name and a card number.
 */
package com.syrenex.xuyuanchi.bankcard;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardNumInvokeItem extends BaseHttpInvokeItem {

    public MyBankCardNumInvokeItem() {
        String url = APIConfiguration.getBaseUrl();
        // The trailing "?" lets the customer id and token string follow as query parameters.
        url = url + "Purse/Purse/myBankCards?";
        url += APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String resultStr) {
        MyBankCardNumInvokeItemResult result = new MyBankCardNumInvokeItemResult();
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            result.status = jsonObject.optInt("status");
            result.msg = jsonObject.optString("msg");
            JSONObject dataObject = jsonObject.optJSONObject("data");
            // Both keys must exist or all three card fields stay null; accountname is optional and
            // optString yields "" when it is absent.
            if (dataObject != null && (dataObject.has("bankname") && dataObject.has("bankcard"))) {
            	result.bankcard = dataObject.optString("bankcard");
            	result.bankname = dataObject.optString("bankname");
            	result.accountname = dataObject.optString("accountname");
			}
        } catch (JSONException e) {
            // On malformed JSON the result is still returned, with only the fields parsed before
            // the failure set.
            e.printStackTrace();
        }

        return result;
    }

    public MyBankCardNumInvokeItemResult getOutPut() {
        return (MyBankCardNumInvokeItemResult) GetResultObject();
    }
    
    public class MyBankCardNumInvokeItemResult extends HttpInvokeResult{
    	public String bankcard;
    	public String bankname;
    	public String accountname;
    }
}
