/*
 * Builds and parses the HTTP call that adds one favorite. The constructor packs every field into a
 * single query string. The HTTP base class later passes the raw response body to
 * DeserializeResult, and getOutput returns the parsed status and message.
 */
package com.syrenex.xuyuanchi.activity.mycollect;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCollectInvokeItem extends HttpInvokeItem{
	
	public AddCollectInvokeItemResult getOutput(){
		return (AddCollectInvokeItemResult) GetResultObject();
	}
	
	public AddCollectInvokeItem(String module_id, String fcustid, String title, String author, String content, String url, String imgurl, String targeid) {
		// fcustid, title, author, content and targeid go through StringUtils.encodeParams. The
		// customer id and token from APIConfiguration are appended last, after a literal "&".
		String fullURI = APIConfiguration.getBaseUrl() + "Favorite/Favorite/addFavorite?moduleid=" + module_id + "&fcustid=" + StringUtils.encodeParams(fcustid) + "&title=" + StringUtils.encodeParams(title) + "&author=" + StringUtils.encodeParams(author) + "&content=" + StringUtils.encodeParams(content)
				+ "&url=" + url  + "&imgurl=" + imgurl  + "&targetid=" + StringUtils.encodeParams(targeid) + "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(fullURI);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		AddCollectInvokeItemResult result = new AddCollectInvokeItemResult();
		// A malformed body is only logged and not rethrown, so the caller still gets a result,
		// with status at its int default 0 and msg null.
		try {
			JSONObject jobj = new JSONObject(responseBody);
			result.status = jobj.optInt("status");
			result.msg = jobj.optString("msg");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public class AddCollectInvokeItemResult {
		public int status;
		public String msg;
	}
}
