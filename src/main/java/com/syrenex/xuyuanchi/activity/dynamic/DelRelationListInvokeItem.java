/*
 * Request item for the delRelationList endpoint, keyed by a reply id string that is placed in the
 * query as passed.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

public class DelRelationListInvokeItem extends BaseHttpInvokeItem {
	public DelRelationListInvokeItem(String reply_id) {
		// A null reply_id would appear as the text "null" in the URL.
		String uri = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/delRelationList?replyid="
				+ reply_id + "&" + APIConfiguration.getCustIdAndToken();
		RequestHttpInvokeItem(false);
		SetUrl(uri);

	}

}
