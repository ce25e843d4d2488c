/*
 * Builds the request that praises or cancels a praise: the post id, the op value and the current
 * user's id and token go into the praise endpoint's query string.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

public class PraiseDynamicsInvokeItem extends BaseHttpInvokeItem{
	/**
	 * 赞/取消赞接口
	 * @param dynamicid
	 * @param op
	 */
	public PraiseDynamicsInvokeItem(int dynamicid, int op){
		String uri = APIConfiguration.getBaseUrl() 
				+"Dynamic/Dynamic/praise?dynamicid=" + dynamicid +
				"&op=" + op + "&" + APIConfiguration.getCustIdAndToken();
		RequestHttpInvokeItem(false);
		SetUrl(uri);
	}
	
}
