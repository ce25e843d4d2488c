/*
 * Builds the GET request that asks the server to check a card number against an account holder
 * name, and parses the reply's status and msg. BankCardHandle.checkBankCard runs it, and the
 * result decides in AddBankCardActivity whether the captcha step follows.
 */
package com.syrenex.xuyuanchi.bankcard;

import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBankCardInvokeItem extends BaseHttpInvokeItem {

    public CheckBankCardInvokeItemResult getOutPut() {
        return (CheckBankCardInvokeItemResult) GetResultObject();
    }
    
    public CheckBankCardInvokeItem(String bankcard,String accountname) {
        StringBuilder url = new StringBuilder();
        // The card number and holder name are URL-encoded so that spaces or non-ASCII characters
        // in the name survive in the query string. Unlike binding and unbinding, this request
        // carries no timestamp or signature.
        url.append(APIConfiguration.getBaseUrl()).append("Purse/Purse/checkBankCard")
            .append("?bankcard=").append(StringUtils.encodeParams(bankcard))
            .append("&accountname=").append(StringUtils.encodeParams(accountname))
            .append("&").append(APIConfiguration.getCustIdAndToken());
        SetUrl(url.toString());
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        CheckBankCardInvokeItemResult result = new CheckBankCardInvokeItemResult();
        try {
            JSONObject json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class CheckBankCardInvokeItemResult extends HttpInvokeResult {
        
    }
    
}
