/*
 * Stand-in for the WeChat Open SDK's BaseResp (a billing SDK that no registry serves): WeChat's
 * answer, 0 for done, -2 for cancelled, another code with a text for a failure.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	public String errStr;
}
