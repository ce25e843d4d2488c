package com.pelvalor.android.callback.socket;

/**
 * The message server's address; an empty ip or port 0 means the lookup failed.
 */
public interface IGetSocketIpAndPortListener {
	void onGetSocketIpAndPort(String ip, int port);
}
