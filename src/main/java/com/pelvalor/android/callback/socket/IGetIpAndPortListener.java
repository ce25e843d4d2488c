package com.pelvalor.android.callback.socket;

/**
 * Looks up the message server's address; the answer goes to the given listener.
 */
public interface IGetIpAndPortListener {
	void getip(IGetSocketIpAndPortListener listener);
}
