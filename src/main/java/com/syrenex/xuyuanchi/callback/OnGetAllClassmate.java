/*
 * Callback for loading all friends: success carries the result and failure carries nothing.
 */
package com.syrenex.xuyuanchi.callback;

import com.syrenex.xuyuanchi.invokeitems.friends.GetFriends;

public interface OnGetAllClassmate {
	void onSucceeful(GetFriends.getAllFriendResult result);

	void onFail();

}
