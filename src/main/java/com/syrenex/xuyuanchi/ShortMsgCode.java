package com.syrenex.xuyuanchi;

/**
 * The SMS templates (tplid) of the verification codes the API sends.
 */
public class ShortMsgCode {
	/** 注册 */
	public static final int REGISTER_CODE = 1;
	/** 找回密码 */
	public static final int RETRIEVE_PWD_CODE = 2;
	/** 支付密码 */
	public static final int PAY_PWD_CODE = 3;
}
