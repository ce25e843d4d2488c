/*
 * Callback for fetching group message details: success gives the URL and the parsed result, and
 * failure gives an error string.
 */
package com.syrenex.xuyuanchi.callback;

import com.syrenex.xuyuanchi.invokeitems.group.GetGroupMessageDetail;

public interface OnGetGroupTalk {
	public void onSucceeful(String url, GetGroupMessageDetail.GetGroupMessageDetailResult result);

	public void onFailed(String error);
}
