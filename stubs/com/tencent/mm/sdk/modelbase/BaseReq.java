/*
 * Stand-in for the WeChat Open SDK's BaseReq (a billing SDK that no registry serves): a request
 * handed to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
