/*
 * Builds the GET request that binds a bank card to the current account and parses the reply into a
 * status and a message. The URL carries the card number, bank name and holder name URL-encoded,
 * plus the verification code as given, a timestamp in seconds, a signature derived from that
 * timestamp, and the customer id and token. BankCardHandle.addBankCard runs it and reads the
 * result through getOutPut.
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

public class AddBankCardNumInvokeItem extends BaseHttpInvokeItem {

    public AddBankCardNumInvokeItemResult getOutPut() {
        return (AddBankCardNumInvokeItemResult) GetResultObject();
    }
    
    public AddBankCardNumInvokeItem(String bankcard, String bankname, String accountname,String vercode) {
        String time = new StringBuilder().append(DateUtils.getCurrentSeconds()).toString();
        // The signature is MD5 applied twice to the user's phone, an underscore and the timestamp
        // sent in the time parameter. With phone P and time T the value is md5(md5("P_T")), so
        // both must come from the same time string.
        String sign = Utils.md5(Utils.md5(QYXApplication.getUserMobilePhone()+"_"+time));
        StringBuilder url = new StringBuilder();
        url.append(APIConfiguration.getBaseUrl()).append("Purse/Purse/bindBankCard")
                .append("?bankcard=").append(StringUtils.encodeParams(bankcard))
                .append("&bankname=").append(StringUtils.encodeParams(bankname))
                .append("&vercode=").append(vercode)
                .append("&time=").append(time)
                .append("&sign=").append(sign)
                .append("&accountname=").append(StringUtils.encodeParams(accountname))
                .append("&").append(APIConfiguration.getCustIdAndToken());
        SetUrl(url.toString());
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        AddBankCardNumInvokeItemResult result = new AddBankCardNumInvokeItemResult();
        try {
            JSONObject json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class AddBankCardNumInvokeItemResult extends HttpInvokeResult {
        
    }
    
}
