/*
 * Leaves a group by POSTing chatid and optype to the quit endpoint, with the customer id and token
 * in the query. There is no result type or parsing of its own.
 */
package com.syrenex.xuyuanchi.invokeitems.group;

import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

/**
 * Leaves a group; optype is the group's type.
 */
public class QuitGroupTalkInvokeItem extends BaseHttpInvokeItem {

	public QuitGroupTalkInvokeItem(String chatId, String optype) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/quitChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		// optype is passed as given, with no check of its value.
		mRequestParams.put("optype", optype);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}
}
