/*
 * Builds the sendPackets request URL from packet id, target chat id and target type, and parses
 * the reply's status and msg. Unlike the thanks item, nothing is URL-encoded here, so the ids are
 * inserted as given.
 */
package com.syrenex.xuyuanchi.activity.red;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRedInvokItem extends HttpInvokeItem{

	public SendRedInvokItem(String packetsid,String chatid,int chatType) {
		super();
		String baseUrl=APIConfiguration.getBaseUrl();
		StringBuilder sb=new StringBuilder(String.valueOf(baseUrl));
		sb.append("Purse/RedPackets/sendPackets?");
		
		sb.append("packetsid="+packetsid);
		// The chat id and type go under the keys tagetid and tagettype.
		sb.append("&tagetid="+chatid);
		sb.append("&tagettype="+chatType);
		
		sb.append("&"+APIConfiguration.getCustIdAndToken());
		SetUrl(sb.toString());
	}
	
    @Override
    protected Object DeserializeResult(String responseBody) {
        SendRedInvokItemResult result=new SendRedInvokItemResult();
        try {
            JSONObject res = new JSONObject(responseBody);
            result.status=res.optInt("status");
            result.msg=res.optString("msg");
            res.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Casts what the base class stored from DeserializeResult; RedHandler reads it only inside the
     * request callback.
     */
    public SendRedInvokItemResult getOutput(){
		return (SendRedInvokItemResult)this.GetResultObject();
	}
	
	public class SendRedInvokItemResult extends HttpInvokeResult{
	}
}
