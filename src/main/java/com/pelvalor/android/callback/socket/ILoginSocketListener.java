package com.pelvalor.android.callback.socket;

/**
 * The status code the server answered the login frame with.
 */
public interface ILoginSocketListener {
	void LoginStatus(int status_code);
}
