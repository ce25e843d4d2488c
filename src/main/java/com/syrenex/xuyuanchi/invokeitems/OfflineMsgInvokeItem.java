/*
 * Acknowledges to the server that offline messages were received. The constructor puts the message
 * ids and the PushServiceShareData customer id and token into a setUnreadMsgListACK URL, and
 * DeserializeResult reads status and msg into the result returned by getOutput.
 */
package com.syrenex.xuyuanchi.invokeitems;

import android.util.Log;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.message.PushServiceShareData;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONObject;

public class OfflineMsgInvokeItem extends HttpInvokeItem {

    public OfflineMsgInvokeItemResult getOutput() {
        return (OfflineMsgInvokeItemResult) GetResultObject();
    }


    public OfflineMsgInvokeItem(String msg_ids) {

        // msg_ids is appended without encoding, so it goes into the query exactly as passed.
        String url = new StringBuilder()
                .append(APIConfiguration.getBaseUrl())
                .append("Chat/Chat/setUnreadMsgListACK?msgids=").append(msg_ids)
                .append("&_custid=").append(PushServiceShareData.getInstance()
                .getCustId())
                .append("&_token=").append(PushServiceShareData.getInstance()
                .getToken())
                .toString();
        SetUrl(url);
        Log.e("回复ack", "------");
    }

    @Override
    protected Object DeserializeResult(String responseBody) throws Exception {
        JSONObject json = new JSONObject(responseBody);
        OfflineMsgInvokeItemResult result = new OfflineMsgInvokeItemResult();
        result.status=json.optInt("status");
        result.msg=json.optString("msg");
        return result;
    }


  public  class  OfflineMsgInvokeItemResult{

      public int    status;

      public  String msg;


  }
}
