/*
 * Builds the POST request that unbinds a bank card from the current account and parses its status
 * and message. The query string carries the card number, a timestamp in seconds, a signature over
 * the user's phone and that timestamp, and the customer id and token. The pay password goes into
 * the request parameters as a POST field. BankCardHandle.deleteBankCard runs it.
 */
package com.syrenex.xuyuanchi.bankcard;

import com.quavivia.android.http.utils.StringUtils;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.utilities.DateUtils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteBankCardNumInvokeItem extends BaseHttpInvokeItem {

    public DeleteBankCardNumInvokeItemResult getOutPut() {
        return (DeleteBankCardNumInvokeItemResult) GetResultObject();
    }
    
    public DeleteBankCardNumInvokeItem(String bankcard,String paypassword) {
        String time = new StringBuilder().append(DateUtils.getCurrentSeconds()).toString();
        // Uses the same signature scheme as binding: MD5 applied twice to the phone, an underscore
        // and the time. With phone P and time T the value is md5(md5("P_T")), so time must be the
        // same string appended below.
        String sign = Utils.md5(Utils.md5(QYXApplication.getUserMobilePhone()+"_"+time));
        StringBuilder url = new StringBuilder();
        url.append(APIConfiguration.getBaseUrl()).append("Purse/Purse/unbindBankCard")
                .append("?bankcard=").append(StringUtils.encodeParams(bankcard))
                .append("&time=").append(time)
                .append("&sign=").append(sign)
                .append("&").append(APIConfiguration.getCustIdAndToken());
        SetUrl(url.toString());
        // The pay password goes through the request parameters rather than the URL, and the method
        // is switched to POST so those parameters form the body.
        GetRequestParams().put("paypassword", paypassword);
        SetMethod("POST");
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        DeleteBankCardNumInvokeItemResult result = new DeleteBankCardNumInvokeItemResult();
        try {
            JSONObject json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class DeleteBankCardNumInvokeItemResult extends HttpInvokeResult {
        
    }
}
