/*
 * Builds the returnThanks request URL with query parameters and parses the JSON reply into status
 * and msg. RedHandler.returnTanksRed creates the item and HttpRequestHandle runs it. getOutput
 * then returns the object that DeserializeResult produced.
 */
package com.syrenex.xuyuanchi.activity.red;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnThanksRedInvokItem extends HttpInvokeItem{

	/**
	 * packetsid is appended to the query as given; thankswords is URL-encoded.
	 */
	public ReturnThanksRedInvokItem(String packetsid,String thankswords) {
		super();
		String baseUrl=APIConfiguration.getBaseUrl();
		StringBuilder sb=new StringBuilder(String.valueOf(baseUrl));
		sb.append("Purse/RedPackets/returnThanks?");
		
		sb.append("packetsid="+packetsid);
		sb.append("&thankswords="+StringUtils.encodeParams(thankswords));
		// The custId-and-token part from APIConfiguration is appended last, after its own
		// ampersand, so it follows the two packet parameters.
		sb.append("&"+APIConfiguration.getCustIdAndToken());
		SetUrl(sb.toString());
	}
	
    @Override
    protected Object DeserializeResult(String responseBody) {
        ReturnThanksRedInvokItemResult result=new ReturnThanksRedInvokItemResult();
        try {
            JSONObject res = new JSONObject(responseBody);
            result.status=res.optInt("status");
            result.msg=res.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Casts what the base class stored from DeserializeResult; RedHandler calls it only inside the
     * request callback.
     */
    public ReturnThanksRedInvokItemResult getOutput(){
		return (ReturnThanksRedInvokItemResult)this.GetResultObject();
	}
	
	public class ReturnThanksRedInvokItemResult extends HttpInvokeResult{
		public String packetsid;
	}
}
