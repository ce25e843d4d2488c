package com.syrenex.xuyuanchi.entities;

/**
 * What every API answer carries: status 0 for success, else the reason in msg.
 */
public class HttpInvokeResult {
	public int status;
	public String msg;
}
