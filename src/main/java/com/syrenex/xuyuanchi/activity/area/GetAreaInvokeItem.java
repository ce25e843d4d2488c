/*
 * Builds the area-list request URL from a level and an optional parent path. It parses the JSON
 * reply into status, msg and a list of AreaEntity taken from the "data" array.
 */
package com.syrenex.xuyuanchi.activity.area;

import android.text.TextUtils;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAreaInvokeItem extends HttpInvokeItem {
    public GetAreaInvokeItem(String level,String parea) {
        // Level "c" with parea "A" gives ...areaSample?level=c&parea=A&<cust id and token>; an
        // empty parea leaves out the parea parameter.
        String url = APIConfiguration.getBaseUrl() + "Communal/AreaCN/areaSample?level="+level+(TextUtils.isEmpty(parea)?"":("&parea="+parea))+"&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        GetAreaInvokeItemResult result = new GetAreaInvokeItemResult();
        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }

        JSONArray arr = json.optJSONArray("data");
        // A reply without a "data" array keeps its status and msg but has no entries.
        if (arr == null) {
            return result;
        }
        int size = arr.length();
        for(int i=0;i<size;i++){
            // Entries keep the order of the JSON array.
            result.areaEntities.add(desAreaEtity(arr.optJSONObject(i)));
        }
        return result;
    }

    private AreaEntity desAreaEtity(JSONObject json){
        // "text" becomes the area name; a missing "isleaf" reads as 0, so the entry is treated as
        // not a leaf.
        return new AreaEntity(json.optString("text"),json.optInt("isleaf"));
    }

    public class GetAreaInvokeItemResult extends HttpInvokeResult {
        public ArrayList<AreaEntity> areaEntities = new ArrayList<>();
    }

    /**
     * Casts the object that the base class stored after DeserializeResult ran.
     */
    public GetAreaInvokeItemResult getOutput() {

        return (GetAreaInvokeItemResult) GetResultObject();
    }
}
