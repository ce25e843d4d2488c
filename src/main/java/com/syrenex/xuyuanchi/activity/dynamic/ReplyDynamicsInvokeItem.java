/*
 * Builds a GET request that adds a reply to a dynamic, and turns the server's JSON answer into a
 * ReplyDynamicsResult that holds a Reply. The constructor sets the URL. The base class then runs
 * the request and calls DeserializeResult, and getOutPut casts the stored result back to its type.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.quavivia.android.http.utils.StringUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.HttpInvokeResult;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyDynamicsInvokeItem extends BaseHttpInvokeItem{

	public ReplyDynamicsInvokeItem(int toUserId,int dynamicsId,String content){
		// Content is encoded before it goes into the query string so that spaces and symbols
		// survive; the two ids are ints and go in as they are.
		content = StringUtils.encodeParams(content);
		String url = APIConfiguration.getBaseUrl() +"Dynamic/Dynamic/addReply?dynamicid="+dynamicsId+"&content="+content+"&pcustid="+toUserId+"&"+APIConfiguration.getCustIdAndToken(); 
		this.SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String result) {
		ReplyDynamicsResult res = new ReplyDynamicsResult();
		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Text that cannot be parsed gives a null result, not a result with a status set.
		if (json == null) {
			res = null;
		} else {
			res.status = json.optInt("status");
			res.msg = json.optString("msg");
			// Only status 0 fills mReply; any other status leaves an empty Reply with status and
			// msg set. A missing replyid becomes "0", because optInt defaults to 0.
			if(res.status == 0){
				JSONObject jo = null;
				try {
					jo = json.getJSONObject("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jo != null){
					res.mReply.replyid = jo.optInt("replyid")+"";
					if(jo.has("pcustid")){
						res.mReply.pcustid=(jo.optInt("pcustid"));  
					}
					if(jo.has("pnickname")){
						res.mReply.pnickname=(jo.optString("pnickname"));  
					}
					if(jo.has("content")){
						res.mReply.content=(jo.optString("content"));
					}
					res.mReply.custid= jo.optString("custid"); 
				}
			}

		}
		return res;
	}

	public ReplyDynamicsResult getOutPut() {
		return (ReplyDynamicsResult) this.GetResultObject();
	}

	public class ReplyDynamicsResult extends HttpInvokeResult {
		public Reply mReply; 
		public ReplyDynamicsResult() {
			mReply = new Reply();
		}
	}
}
