/*
 * Request item that deletes one of the user's dynamics by numeric id, with the customer id and
 * token appended to the URL.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

/**
 * @Describe: 删除我的动态
 * 
 */

public class DelDynamicsInvokeItem extends BaseHttpInvokeItem {

	public DelDynamicsInvokeItem(int dynamicid) {
		// The int id is written in decimal, so it needs no encoding.
		String uri = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/deleteDynamic?dynamicid="+dynamicid+"&"
				+ APIConfiguration.getCustIdAndToken();
		RequestHttpInvokeItem(false);
		SetUrl(uri);

	}

}
