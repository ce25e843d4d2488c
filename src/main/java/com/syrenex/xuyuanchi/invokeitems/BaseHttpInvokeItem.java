/*
 * Base for request items whose reply carries a top-level status and msg. Subclasses call
 * RequestHttpInvokeItem to point the request at the API root URL, optionally as POST. The
 * inherited HTTP machinery then runs the call, and DeserializeResult turns the body into the
 * HttpInvokeResult that getOutput returns.
 */
package com.syrenex.xuyuanchi.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpInvokeItem extends HttpInvokeItem
{
    public HttpInvokeResult getOutput() {
        return (HttpInvokeResult) GetResultObject();
    }

    protected void RequestHttpInvokeItem(boolean isPost)
    {
        // Without isPost the method is left as the framework sets it; this step only ever switches
        // to POST.
        if (isPost) {
            SetMethod("POST");
        }
        String url = APIConfiguration.getApiRootUrl();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        final HttpInvokeResult result = new HttpInvokeResult();
        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // A body that is not JSON leaves json null, so the caller still gets a result object with
        // both fields untouched instead of an exception.
        if (json != null) {
            result.status= json.optInt("status");
            result.msg= json.optString("msg");
        }
        return result;
    }
}
