/*
 * Request item that deletes one reply, identified by a long id, by building its URL with the
 * customer id and token.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

/**
 * @Describe:删除回复
 */
public class DelReplyInvokeItem extends BaseHttpInvokeItem {
	public DelReplyInvokeItem(long reply_id) {
		// The long id is written in decimal, so no encoding is needed.
		String uri = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/deleteReply?replyid="
				+ reply_id + "&" + APIConfiguration.getCustIdAndToken();
		RequestHttpInvokeItem(false);
		SetUrl(uri);

	}
}
