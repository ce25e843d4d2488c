package com.syrenex.xuyuanchi.callback;

/**
 * QYX 调用网络请求结果返回通用类
 * 
 */
public interface OnCommonCallBack {
	/**
	 * 成功调用
	 * 
	 * @param result
	 *            请求结果
	 */
	void onSuccess(Object result);

	/**
	 * 请求失败
	 * 
	 * @param error
	 *            失败原因
	 */
	void onFailed(String error);
}
