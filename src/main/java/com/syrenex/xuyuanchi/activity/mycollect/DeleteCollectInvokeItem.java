/*
 * Sends a delete request for one favorite by its id, together with the customer id and token. It
 * then parses the reply's status and msg for getOutput.
 */
package com.syrenex.xuyuanchi.activity.mycollect;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCollectInvokeItem extends HttpInvokeItem{

	public DeleteCollectInvokeItemResult getOutput(){
		return (DeleteCollectInvokeItemResult) GetResultObject();
	}
	
	public DeleteCollectInvokeItem(int favorite_id) {
		String fullURI = APIConfiguration.getBaseUrl() + "Favorite/Favorite/deleteFavorite?favoriteid=" + favorite_id + "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(fullURI);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		DeleteCollectInvokeItemResult result = new DeleteCollectInvokeItemResult();
		// A malformed body is only logged. The result keeps status -1 from its field default,
		// which callers treat as failure.
		try {
			JSONObject jobj = new JSONObject(responseBody);
			result.status = jobj.optInt("status");
			result.msg = jobj.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public class DeleteCollectInvokeItemResult {
		public int status= -1;
		public String msg;
	}
}
