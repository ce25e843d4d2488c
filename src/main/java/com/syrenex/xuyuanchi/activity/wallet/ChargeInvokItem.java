/*
 * Builds a charge request for a given amount against the purse endpoint and turns the JSON reply
 * into a ChargeInvokItemResult that carries the payment order fields. The constructor fixes the
 * URL. The HTTP base class later hands the response text to DeserializeResult, and getOutput casts
 * whatever GetResultObject returns back to the result type. A malformed reply is logged, not
 * thrown, and still yields a result object.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeInvokItem extends HttpInvokeItem {

    public ChargeInvokItemResult getOutput() {
        return (ChargeInvokItemResult) GetResultObject();
    }

    /**
     * The amount is appended to the query string exactly as given, with no URL encoding, and is
     * followed by the customer id and token parameters from APIConfiguration.
     */
    public ChargeInvokItem(String amount) {
        String url = APIConfiguration.getBaseUrl()
                + "Purse/Purse/charge?amount="
                + amount + "&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String text) {
        ChargeInvokItemResult mChargeInvokItemResult = new ChargeInvokItemResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(text);
            // optInt and optString fall back to 0 and "" for missing keys, so a reply with no
            // status key reads as status 0.
            mChargeInvokItemResult.status = jsonObject.optInt("status");
            mChargeInvokItemResult.msg = jsonObject.optString("msg");
            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
            // Order fields are read only from data.body, and every one stays null if data is
            // missing, has no body key, or its body is not an object; status and msg are still
            // set. Example: {"status":0,"data":{"body":"x"}} gives null order fields, because
            // optJSONObject returns null for a string.
            if (jsonObject2 != null && jsonObject2.has("body")) {
                jsonObject = jsonObject2.optJSONObject("body");
                if (jsonObject != null) {
                    mChargeInvokItemResult.sign = jsonObject.optString("sign");
                    mChargeInvokItemResult.notify_url = jsonObject.optString("notify_url");
                    mChargeInvokItemResult.body = jsonObject.optString("body");
                    mChargeInvokItemResult.partner = jsonObject.optString("partner");
                    mChargeInvokItemResult.out_trade_no = jsonObject.optString("out_trade_no");
                    mChargeInvokItemResult.seller_id = jsonObject.optString("seller_id");
                    mChargeInvokItemResult.subject = jsonObject.optString("subject");
                    mChargeInvokItemResult.total_fee = jsonObject.optString("total_fee");
                    mChargeInvokItemResult.service = jsonObject.optString("service");
                    mChargeInvokItemResult.payment_type = jsonObject.optString("payment_type");
                }
            }

        } catch (JSONException e) {
            // The partly filled result is returned rather than null, so callers have to check
            // status and the fields themselves.
            e.printStackTrace();
        }
        return mChargeInvokItemResult;
    }

    /**
     * Non-static inner class, so each result is bound to the item that created it; all fields stay
     * null until DeserializeResult fills them.
     */
    public class ChargeInvokItemResult extends HttpInvokeResult {

        public String sign;

        public String body;

        public String notify_url;
        /**
         * 合作者身份ID
         */
        public String partner;
        /**
         * 商家订单号
         */
        public String out_trade_no;
        /**
         * 商家支付宝账号
         */
        public String seller_id;
        /**
         * 商品名称
         */
        public String subject;
        /**
         * 实际支付
         */
        public String total_fee;
        public String service;
        public String payment_type;





    }

}
