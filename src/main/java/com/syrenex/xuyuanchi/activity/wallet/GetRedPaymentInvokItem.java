/*
 * Requests one page of purse turnover records, filtered by subject, and parses the reply into a
 * list of PaymentEntity. The constructor builds the URL with a fixed page size of 12. The HTTP
 * base class passes the response text to DeserializeResult, and getOutput returns that parsed
 * result. StatementActivity creates one of these for every page it loads.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRedPaymentInvokItem extends HttpInvokeItem {

    public GetCustomerPaymentRecordInvokItemResult getOutput() {
        return (GetCustomerPaymentRecordInvokItemResult) GetResultObject();
    }

    /**
     * subject and page are concatenated without encoding; an empty subject sends "subject=" with
     * no value. StatementActivity passes page numbers starting at 1.
     */
    public GetRedPaymentInvokItem(String subject,int page) {
        String url = APIConfiguration.getBaseUrl()
                + "Purse/Purse/purseTurnover?subject="+subject+"&pageIndex="+page+"&pageSize=12&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String text) throws Exception {
        GetCustomerPaymentRecordInvokItemResult registerInvokItemResult = new GetCustomerPaymentRecordInvokItemResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(text);
            registerInvokItemResult.status = jsonObject.optInt("status");
            registerInvokItemResult.msg = jsonObject.optString("msg");
            // optLong yields 0 when the reply has no timestamp.
            registerInvokItemResult.timeStamp = jsonObject.optLong("timestamp");
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            // If data is missing or is not an array, the list stays empty rather than null, so
            // callers can read its size directly.
            if(jsonArray != null){
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    PaymentEntity mRedPaymentEntity = desRedPaymentEntity(jsonArray.optJSONObject(i));
                    registerInvokItemResult.arrayList.add(mRedPaymentEntity);
                }
            }
        } catch (JSONException e) {
            // Parse errors are only logged, and whatever was filled in before the failure is
            // returned.
            e.printStackTrace();
        }
        return registerInvokItemResult;
    }

    /**
     * Copies six fields; a missing string key becomes "" and a missing id becomes 0.
     */
    private PaymentEntity desRedPaymentEntity(JSONObject jsonObject) {
        PaymentEntity mRedPaymentEntity = new PaymentEntity();
        mRedPaymentEntity.amount = jsonObject.optString("amount");
        mRedPaymentEntity.subject = jsonObject.optString("subject");
        mRedPaymentEntity.id = jsonObject.optInt("id");
        mRedPaymentEntity.createtime = jsonObject.optString("createtime");
        mRedPaymentEntity.leftamount = jsonObject.optString("leftamount");
        mRedPaymentEntity.tradeno = jsonObject.optString("tradeno");
        return mRedPaymentEntity;
    }

    public class GetCustomerPaymentRecordInvokItemResult extends HttpInvokeResult {
        public long timeStamp;

        /**
         * Initialised eagerly, so it is never null; entries keep the order the server sent them
         * in.
         */
        public ArrayList<PaymentEntity> arrayList = new ArrayList<PaymentEntity>();
    }

}
